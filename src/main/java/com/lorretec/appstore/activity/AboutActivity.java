package com.lorretec.appstore.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.appstore.R;
import com.lorretec.appstore.service.AppStoreUpdateService;

import java.lang.ref.WeakReference;

/**
 * [关于应用页面]
 */
public class AboutActivity extends BaseActivity {
	private static final String TAG = "AboutActivity";

	/**
	 * Static view fields outlive the activity and are reused by the static handler; they point at
	 * the views of the most recent onCreate.
	 */
	private static Button checkUpdateBtn;
	public static RelativeLayout checking_update_rl;
	private TextView versionText;

	/**
	 * handler 消息标记
	 */
    private static final int MSG_CANCLICK = 1;

    /**
     * 更新广播接收者
     */
	private UpdateBroadcastReceiver updateBroadcastReceiver;

	/**
	 * 主线程 handler
	 */
	private MyHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);

		// 初始化
		mHandler = new MyHandler(this);
		checkUpdateBtn = (Button) findViewById(R.id.check_update);
		checking_update_rl = (RelativeLayout) findViewById(R.id.checking_update_rl);
		versionText = (TextView) findViewById(R.id.app_version);
		updateBroadcastReceiver = new UpdateBroadcastReceiver();

		// 注册广播
		IntentFilter intentFilter = new IntentFilter("com.lorretec.appstore.update.requst");
		// Registered in onCreate and unregistered in onDestroy, so update results reach the page
		// while it is stopped too.
		registerReceiver(updateBroadcastReceiver,intentFilter);

		checkUpdateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清除已跳过的版本标记
				cleanData();
                checkUpdateBtn.setVisibility(View.GONE);
                checking_update_rl.setVisibility(View.VISIBLE);
				Intent startIntent = new Intent(
						AboutActivity.this, AppStoreUpdateService.class);
				//传入Service一个数据, 以便升级服务判断
				startIntent.putExtra("fromAbout", "true");
				// The fromAbout extra tells the update service the check was started from this
				// page.
				AboutActivity.this.startService(startIntent);
			}
		});
		//display version
		PackageManager pm = this.getPackageManager();
		String packageName = this.getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName, 0);
			String apkversion = packageInfo.versionName;
			StringBuilder result = new StringBuilder();
			result.append(getString(R.string.release_version))
			      .append(apkversion);
			versionText.setText(result.toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除 SharedPreferences 中已跳过的版本标记
	 */
	private void cleanData(){
		SharedPreferences sp = getSharedPreferences(
				"appstore", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// An empty passversion means no version is marked as skipped, so a manual check can offer
		// a version the user skipped before.
		editor.putString("passversion", "");
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(updateBroadcastReceiver != null){
			try {
				// Exceptions from unregistering are ignored so a receiver that is no longer
				// registered does not stop teardown.
				unregisterReceiver(updateBroadcastReceiver);
			} catch (Exception e) {
			}
		}
	}

	@Override
    protected void onResume() {
		super.onResume();
		// Leaving or coming back to the page always resets to the button state, dropping any
		// in-progress spinner.
		checkUpdateBtn.setVisibility(View.VISIBLE);
		checking_update_rl.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	checkUpdateBtn.setVisibility(View.VISIBLE);
    	checking_update_rl.setVisibility(View.GONE);
    }
    @Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Holds the activity weakly so a pending message does not keep a destroyed page alive.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<AboutActivity> mActivity;

		public MyHandler(AboutActivity activity) {
			mActivity = new WeakReference<AboutActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are ignored.
			if (mActivity.get() == null) {
				// 如果不存在的话,直接返回
				return;
			}

			AboutActivity activity = mActivity.get();

			switch (msg.what) {
				case MSG_CANCLICK:
	                checkUpdateBtn.setVisibility(View.VISIBLE);
	                checking_update_rl.setVisibility(View.GONE);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * 更新广播接收者
	 *
	 */
	private class UpdateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				// Any intent restores the button, whatever the status; 9 is only the default when
				// the extra is absent.
				int staus = intent.getIntExtra("requst", 9);
				int progress = 0;
				if(staus == 1){
					progress = intent.getIntExtra("progress", 0);
				}
				// The reply is routed through the handler so the view changes run on the thread
				// that owns the handler.
				mHandler.sendEmptyMessage(MSG_CANCLICK);
			}
		}
	}
}
