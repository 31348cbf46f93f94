/*
 * Lists the storage devices that MultiMedia currently reports in a grid and opens the install
 * browser for the one chosen. show() rebuilds the view from MultiMedia.getDeivcelist: it creates
 * the adapter on the first call, otherwise notifies it, and switches between the grid and a
 * no-device label. It runs on every resume and whenever the base class forwards a device add or
 * remove event to update. Clicking an item fires the local-install launch action with the item's
 * position in the position extra. onCreate also sets a low-storage warning, once.
 */
package com.lorretec.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.adapter.ShowDeviceAdapter;
import com.lorretec.appstore.localinstall.MultiMedia;
import com.lorretec.appstore.localinstall.constant.ActivityConst;
import com.lorretec.appstore.localinstall.constant.StatusAndOperConst;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.view.LongPageGridView;
import com.lorretec.appstore.view.TwoWayAdapterView;

/**
 * 显示可用设备
 */
public class ShowDeviceActivity extends UpdateBroadcastBaseActivity implements
		StatusAndOperConst, ActivityConst {

	private static final String TAG = "ShowDeviceActivity";

	private Context mContext;

	private ShowDeviceAdapter mDeviceAdapter;

	private LongPageGridView mTwoWayGridview;

	private TextView mNoDevice;
	private TextView mWarning;
	/**
	 * 1024*1024*10 = 10,485,760 bytes, the free-space limit at or below which the storage warning
	 * is shown.
	 */
	private static final long SPACE = 1024*1024*10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_show_device);
		mTwoWayGridview = (LongPageGridView) findViewById(R.id.gridview);
		int left = getResources().getDimensionPixelOffset(
				R.dimen.twoWaygridView_padding_left);
		int top = getResources().getDimensionPixelOffset(
				R.dimen.show_device_twogridview_margintop);
		int right = getResources().getDimensionPixelOffset(
				R.dimen.twoWaygridView_padding_right);
		mTwoWayGridview.setPadding(left, top, right, 0);
		mWarning = (TextView) findViewById(R.id.warning);
		mNoDevice = (TextView) findViewById(R.id.nodevices);
		mTwoWayGridview.setGravity(Gravity.CENTER_HORIZONTAL);
		mTwoWayGridview.setHorizontalSpacing(20);
		setLinstener();
		mContext = this;
		getLocalFreeSpace();
	}
	
	private void getLocalFreeSpace(){
		long freespace = MultiMedia.getDeivceFreeSpace(mContext, null);
		ILog.e(TAG, "freespace="+freespace);
		// Zero or negative free space clears the warning, and so does anything above SPACE. For
		// example 5,000,000 bytes shows the warning, while 0 or 20,000,000 do not. This runs only
		// in onCreate, so the warning is not refreshed later.
		if(freespace <= 0){
			mWarning.setText("");
		}else if(freespace<=SPACE){
			mWarning.setText(mContext.getResources().getString(R.string.storage_warning));
		}else{
			mWarning.setText("");
		}
	}

	@Override
	public void update(String devicepath, int status, int operType, int progress) {
		ILog.d(TAG, "Update Devices .........., status = " + status
				+ " operType + " + operType + " progress " + progress);
		// Only device add and remove status changes rebuild the grid; other operation types and
		// statuses are ignored.
		switch (operType) {
		case MULTIMEDIA_OPER_DEVICE_STATUS_CHANGE:
			switch (status) {
			case MULTIMEDIA_DEVICE_STATUS_ADD:
			case MULTIMEDIA_DEVICE_STATUS_REMOVE:
				show();
				break;
			}
			break;
		default:
			break;
		}
	}

	private void setLinstener() {
		mTwoWayGridview
				.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(TwoWayAdapterView<?> parent,
							View view, int position, long id) {
						// Negative positions start nothing.
						if (position >= 0) {
							Intent intent = new Intent();
							intent.putExtra("position", position);
							// An implicit intent: startActivity throws ActivityNotFoundException
							// if no activity handles this action.
							intent.setAction("com.lorretec.appstore.localinstall.launch");
							startActivity(intent);
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		show();
	}

	public void show() {
		if (MultiMedia.getDeivcelist(this).size() > 0) {
			// The adapter is created only once; later calls just notify it that its data changed.
			if (mDeviceAdapter == null) {
				mDeviceAdapter = new ShowDeviceAdapter(ShowDeviceActivity.this);
				mTwoWayGridview.setAdapter(mDeviceAdapter);
				mTwoWayGridview.requestChildFocus(
						mTwoWayGridview.getChildAt(0),
						mTwoWayGridview.getChildAt(0));
				ILog.d(TAG, "mTwoWayGridview.getChildCount() ="
						+ mTwoWayGridview.getChildCount());

			} else {
				mDeviceAdapter.notifyDataSetChanged();
			}
			// The grid is hidden when the device list empties, so it is made visible again once
			// devices return.
			if (mTwoWayGridview.getVisibility() == View.GONE) {
				mTwoWayGridview.setVisibility(View.VISIBLE);
			}
			noDeviceInfoHide();
		} else {
			mTwoWayGridview.setVisibility(View.GONE);
			noDeviceInfoShow();
		}
	}

	private void noDeviceInfoShow() {
		// Both label helpers check visibility first, so repeated calls change nothing, and a null
		// label is skipped.
		if (mNoDevice != null && mNoDevice.getVisibility() != View.VISIBLE) {
			mNoDevice.setVisibility(View.VISIBLE);
		}
	}

	private void noDeviceInfoHide() {
		if (mNoDevice != null && mNoDevice.getVisibility() == View.VISIBLE) {
			mNoDevice.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
			// Back always finishes and consumes the key instead of going through the base class
			// key mapping.
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	private int keyCount = 0;
	
}
