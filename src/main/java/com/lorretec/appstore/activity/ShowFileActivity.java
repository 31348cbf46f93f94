/*
 * Shows the installable files found on one storage device and installs the one the user picks. The
 * device is picked by the position extra, an index into MultiMedia.getDeivcelist; an index past
 * the end finishes the screen at once. The grid adapter and the click handler both read
 * classification 3 of that device. A picked file goes through InstallAppStatues, whose install
 * callback calls MultiMedia.installAPK. The file count is recomputed on every resume and on every
 * update forwarded by the base class, and the inherited mCurrentDevice lets the base close this
 * screen when its device goes away.
 */
package com.lorretec.appstore.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.adapter.ShowFileAdapter;
import com.lorretec.appstore.localinstall.MultiMedia;
import com.lorretec.appstore.localinstall.data.MultimediaFile;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.InstallAppStatues;
import com.lorretec.appstore.view.LongPageGridView;
import com.lorretec.appstore.view.TwoWayAdapterView;

import java.util.ArrayList;

public class ShowFileActivity extends UpdateBroadcastBaseActivity {

	private TextView mTextView;
	private TextView mTitleText;
	private LongPageGridView mTwoWayGridView;
	
	private String TAG = "ShowFileAcitivity";
	
	private Context mContext;

	private ShowFileAdapter mShowFileAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_local_install);
		mContext = this;
		mTextView = (TextView) findViewById(R.id.count);
		mTitleText = (TextView) findViewById(R.id.title);
		// Defaults to 0, the first device, when the extra is absent.
		int mDeviceId = getIntent().getIntExtra("position", 0);
		ArrayList<MultimediaFile> mDeviceList = MultiMedia.getDeivcelist(this);
		if (mDeviceList.size() > mDeviceId) {
			mCurrentDevice = mDeviceList.get(mDeviceId);
			// The device type indexes DEVICE_NAME, so it must be 0 or 1; any other value throws
			// ArrayIndexOutOfBoundsException.
			mTitleText.setText(DEVICE_NAME[mCurrentDevice.getDievceType()]);
			initTwoWay();
		} else {
			// Finishing here leaves mShowFileAdapter and mCurrentDevice null; onResume checks the
			// adapter for this case.
			finish();
		}

	}

	private void initTwoWay() {
		mTwoWayGridView = (LongPageGridView) findViewById(R.id.twoway_gridview);
		int left = getResources().getDimensionPixelOffset(
				R.dimen.twoWaygridView_padding_left);
		int top = getResources().getDimensionPixelOffset(
				R.dimen.localinstall_twoWay_padding_top);
		int right = getResources().getDimensionPixelOffset(
				R.dimen.twoWaygridView_padding_right);
		mTwoWayGridView.setPadding(left, top, right, 0);
		mShowFileAdapter = new ShowFileAdapter(this, 3,
				mCurrentDevice);
		mTwoWayGridView.setAdapter(mShowFileAdapter);
		mTwoWayGridView.setGravity(Gravity.CENTER_HORIZONTAL);

		mTwoWayGridView
				.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(TwoWayAdapterView<?> parent,
							View view, int position, long id) {
						if (position >= 0
								&& position <= mShowFileAdapter.getCount()) {
							// The list is fetched again on each click rather than taken from the
							// adapter, so the click position is assumed to index the same order
							// the adapter shows.
							final MultimediaFile file = (MultimediaFile) MultiMedia
									.getClassificationlist(mContext,
											mCurrentDevice,
											3).get(position);
							new InstallAppStatues(mContext, file.getPath()){
								@Override
								public void install() {
									MultiMedia.installAPK(ShowFileActivity.this.mContext, file);
								}
							};
						}
					}
				});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped when onCreate finished early without building the grid.
		if (mShowFileAdapter != null) {
			mShowFileAdapter.refresh();
			// The count comes from a fresh classification query, not from the adapter, and the
			// string needs one integer slot.
			String count = String.format(
					getResources().getString(R.string.local_count), MultiMedia
							.getClassificationlist(this, mCurrentDevice,
									3).size());
			mTextView.setText(count);
		}
	}

	@Override
	public void update(String devicepath, int status, int operType, int progress) {
		ILog.d(TAG, "update......");
		// The adapter refreshes only when fewer than 16 positions separate the last and first
		// visible items. The count text and the scroll back to the first item happen every time.
		if (mTwoWayGridView.getLastVisiblePosition()
				- mTwoWayGridView.getFirstVisiblePosition() < 16) {
			mShowFileAdapter.refresh();
		}
		String count = String.format(
				getResources().getString(R.string.local_count), MultiMedia
						.getClassificationlist(this, mCurrentDevice,
								3).size());
		mTextView.setText(count);
		mTwoWayGridView.setSelection(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	
	private static final int DEVICE_NAME[] = { R.string.tittle_local,
		R.string.tittle_usb };
	
}
