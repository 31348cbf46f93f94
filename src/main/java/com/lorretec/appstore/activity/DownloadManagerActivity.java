/*
 * Shows the download service's task list and keeps each row in step with download and install
 * events. Each onResume fetches a snapshot of all tasks on a worker thread, swaps it into the
 * static map and list on the handler's thread, and then sends APP_LIST_MSG so MyHandler refills
 * the adapter. Service callbacks, registered in onCreate and unregistered in onDestroy, become
 * messages for MyHandler, which finds the row by its package-name tag and updates its progress
 * bar, its status or the list. A click on a row button stores that row's task in info, and resume,
 * stop or delete then act on it.
 */
package com.lorretec.appstore.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.appstore.R;
import com.lorretec.appstore.adapter.DownInfoGridViewAdapter;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.download.aidl.AppDownInfo;
import com.lorretec.appstore.download.aidl.Constant;
import com.lorretec.appstore.download.aidl.IDownloadCallback;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.view.MyProgressBar2;
import com.galtedex.agent.entity.EventInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManagerActivity extends BaseTaskFragmentActivity {
	
	private static String TAG = DownloadManagerActivity.class.getSimpleName();
	public static final int ADDUPDATE_LIST_FIRST = 4;
	public static final int UPDDATE_ALL_UI = 99;
	public static final int ADDUPDATE_LIST_SECOND = 2;
	public static final int REFRESHINSTALL_LIST = 106;
	public static final int APP_LIST_MSG = 249; // 接收app列表消息
	private Context mContext;
	/**
	 * Fetched once, when the class is loaded, from the application singleton, so every instance
	 * shares one logo loader.
	 */
	private static ImageLoader imageLoader = AppStoreApplication.getInstance() .getLogoImageLoader();
	private static DownInfoGridViewAdapter mAdapter;
	private static ListView lv;
	private static TextView downloading_app_count;
	private static LinearLayout nodownload_hint;

	/**
	 * Task of the last clicked row, read from the row's tag_appinfo tag by MyOnClickListener;
	 * resume and stop set it back to null after use.
	 */
	private AppDownInfo info;
	// 定义整个activity所需要操作的变量
	private static Map<String, AppDownInfo> allInfosMap = new HashMap<String, AppDownInfo>();
	private static List<AppDownInfo> allInfos = new ArrayList<AppDownInfo>();
	private MyHandler mHandler = null;

	// 下载服务的回调，把各事件转发给MyHandler更新UI
	private IDownloadCallback mCallback = new IDownloadCallback.Stub() {
		@Override
		public void onSuccessInstall(String pckName) throws RemoteException {
			// 发送为安装成功的消息，然后更新UI
			mHandler.sendMessage(mHandler.obtainMessage(com.lorretec.appstore.constants.Constant.sMSG_INSTALL_SUCCESS,pckName));
		}

		@Override
		public void onStartDownload(String pckName) throws RemoteException {
			// 开始下载不做处理
		}

		@Override
		public void onStartInstall(String pckName) throws RemoteException {
			// 发送为开始安装的消息
			mHandler.sendMessage(mHandler.obtainMessage(com.lorretec.appstore.constants.Constant.sMSG_INSTALLING,pckName));
		}

		@Override
		public void onLoading(String pckName, long count, long current)
				throws RemoteException {
			// 发送为正在下载的消息，然后更新UI
			mHandler.sendMessage(mHandler.obtainMessage(com.lorretec.appstore.constants.Constant.sMSG_DOWNLOADING, (int) current,(int) count, pckName));
		}

		@Override
		public void onFailInstall(String pckName,int failType) throws RemoteException {
			// 发送为安装失败的消息
			mHandler.sendMessage(mHandler.obtainMessage(com.lorretec.appstore.constants.Constant.sMSG_INSTALL_FAIL,pckName));
		}

		@Override
		public void onFailDownload(String pckName,int failType) throws RemoteException {
			// 发送为下载失败的消息，arg1 带上失败类型
			Message msg = mHandler.obtainMessage(com.lorretec.appstore.constants.Constant.sMSG_DOWNLOAD_FAIL,pckName);
			// The handler reads the fail type from arg1 and checks it for 19 before it shows the
			// row's progress bar.
			msg.arg1 = failType;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onSuccessDownload(String pckName) throws RemoteException {
			// 发送为下载成功的消息，然后更新UI
			mHandler.sendMessage(mHandler.obtainMessage(com.lorretec.appstore.constants.Constant.sMSG_DOWNLOAD_SUCCESS,pckName));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dl_manager);
		mHandler = new MyHandler(this);
		mContext = this;
		downloading_app_count = (TextView) findViewById(R.id.downloading_app_count);
		nodownload_hint = (LinearLayout) findViewById(R.id.nodownload_hint);
		lv = (ListView) findViewById(R.id.lv);
		// The click listener is handed to the adapter so that the status and delete buttons of
		// each row reach MyOnClickListener.
		mAdapter = new DownInfoGridViewAdapter(this, imageLoader, new MyOnClickListener());
		lv.setItemsCanFocus(true);
		lv.setAdapter(mAdapter);
		// 注册下载服务的回调
		if (AppStoreApplication.mDlService != null) {
			try {
				// Registered under "dl_app_list" and removed in onDestroy; if the service is not
				// bound yet, this screen gets no progress events at all.
				AppStoreApplication.mDlService.registerCallback("dl_app_list",mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 按包名获取下载列表中对应的item
	public RelativeLayout getGridViewItem(String packageName) {
		// Searches the list's current child views for the one tagged with packageName, so the
		// result is null for a row that is not on screen. Every caller checks for null before it
		// touches the row.
		RelativeLayout mScaleViewPanel = (RelativeLayout) lv.findViewWithTag(packageName);
		return mScaleViewPanel;
	}

	/**
	 * Static, and it holds the activity only weakly, so queued messages do not keep a destroyed
	 * activity alive; once the activity is collected, messages are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<DownloadManagerActivity> mActivity;

		public MyHandler(DownloadManagerActivity activity) {
			mActivity = new WeakReference<DownloadManagerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				DownloadManagerActivity activity = (DownloadManagerActivity) mActivity.get();
				String appName = "";
				// The name and row lookup run for every message; for APP_LIST_MSG the obj is the
				// task list rather than a name.
				String dlPckName =String.valueOf(msg.obj);
				RelativeLayout item = activity.getGridViewItem(dlPckName);
				switch (msg.what) {
				// Sent by initData with the fresh snapshot. An empty list shows the hint and
				// empties the adapter.
				case APP_LIST_MSG:
					downloading_app_count.setText("共"+ allInfos.size()+ "款");
					if (mAdapter == null) {
					}
					ArrayList<AppDownInfo> infos=(ArrayList<AppDownInfo>) msg.obj;
					Log.i(TAG, "infos.size2==="+infos.size());
					if (infos.size() == 0) {
						nodownload_hint.setVisibility(View.VISIBLE);
						mAdapter.clear();
						mAdapter.notifyDataSetChanged();
					} else {
						nodownload_hint.setVisibility(View.GONE);
						lv.setVisibility(View.VISIBLE);
						mAdapter.clear();
						mAdapter.addAll(infos);
						mAdapter.notifyDataSetChanged();
						// Posted so that the selection is made after the list has laid out the new
						// rows.
						lv.post(new Runnable() {
							@Override
							public void run() {
								// 选中第一行
								lv.setSelection(0);
							}
						});
					}
					downloading_app_count.setText("共"+ allInfos.size()+ "款");
				  break;
				case com.lorretec.appstore.constants.Constant.sMSG_INSTALL_SUCCESS: // 安装成功的时候，从下载列表中移除
					if (item != null) {
						MyProgressBar2 bar = (MyProgressBar2) item.findViewById(R.id.progress_download);
						bar.setVisibility(View.GONE);
						AppDownInfo info = allInfosMap.get(dlPckName);
                        // The task is removed from the static list and the adapter is rebuilt from
                        // that list, so both stay in step and the count shows the new size.
                        allInfos.remove(info);
                        mAdapter.clear();
						mAdapter.addAll(allInfos);
                        downloading_app_count.setText("共"+ allInfos.size()+ "款");
                        mAdapter.remove(info);
						// 更新appgridview
						if (mAdapter.getCount() == 0) {
							// The list is hidden once the last task is gone.
							lv.setVisibility(View.GONE);
						} else {
                            mAdapter.notifyDataSetChanged();
                            // Moves focus back to the first visible row, which keeps key
                            // navigation inside the list after a row disappears.
                            lv.getChildAt(0).requestFocus();
                        }
					}
					break;
				case com.lorretec.appstore.constants.Constant.sMSG_DOWNLOAD_SUCCESS: // 下载成功
					// 更新下载进度条
					if (item != null) {
						MyProgressBar2 bar = (MyProgressBar2) item.findViewById(R.id.progress_download);
						if (bar.getVisibility() != View.VISIBLE) {
							bar.setVisibility(View.VISIBLE);
						}
						// A finished download shows a full bar; with a maximum of 100 the progress
						// is a percentage.
						bar.setMax(100);
						bar.setProgress(100);
					}
					break;
				case com.lorretec.appstore.constants.Constant.sMSG_INSTALL_FAIL:
					// 安装失败，上报安装失败事件
					EventInfo install_failed = new EventInfo();
					// appName stays empty here, so the event name is only the localized title, and
					// packageName is this app's own package, not the failed one.
					install_failed.eventCode = "4030";
					install_failed.eventName = appName + activity.getResources().getString(R.string.app_installed_fail_title);
					install_failed.netSpeed = "0";
					install_failed.packageName = activity.getApplicationContext().getPackageName();
					install_failed.eventLast = 0;
					// The event is sent only when the inherited mAgentBroadcast exists.
					if (activity.mAgentBroadcast!=null) {
						activity.mAgentBroadcast.sendEventInfo(install_failed);
					}
					lv.clearFocus();
					break;
				case com.lorretec.appstore.constants.Constant.sMSG_DOWNLOAD_FAIL:
					// 下载失败，把下载中或等待中的任务改为暂停状态
					int failType = msg.arg1;
					String pckName = String.valueOf(msg.obj);
					if(failType == 19 && item != null){
						MyProgressBar2 bar = (MyProgressBar2) item
						.findViewById(R.id.progress_download);
						if(bar != null){
						bar.setVisibility(View.VISIBLE);
						}
					}
					// Every entry with the failed package name is checked; only a downloading or
					// waiting task turns to paused and has its button redrawn, and other statuses
					// are left alone.
					if(allInfos != null && allInfos.size() > 0){
						for (int i = 0; i < allInfos.size(); i++) {
							AppDownInfo info2 = allInfos.get(i);
							if(info2.getAppFilePackage().equals(pckName)){
								ILog.e(TAG, "info.getStatus() --- "+info2.getStatus());
								if(info2.getStatus() ==  Constant.STATUS_DOWN_ING || info2.getStatus() == Constant.STATUS_DOWN_WAIT){
								info2.setStatus(Constant.STATUS_DOWN_PAUSE);
								activity.refreshStatusButton(info2.getStatus(), info2.getAppFilePackage());
								}
							}
						}
					}
					break;
				case com.lorretec.appstore.constants.Constant.sMSG_DOWNLOADING: // 下载中，更新进度条和百分比
					// A zero total is skipped so that the percentage never divides by zero.
					if (item != null && msg.arg2 != 0) {
						MyProgressBar2 downloadPb1 = (MyProgressBar2) item.findViewById(R.id.progress_download);
						if (downloadPb1 == null) {
							break;
						}
						downloadPb1.setVisibility(View.VISIBLE);
						// The product is computed in long because arg1 * 100 can pass the int
						// range for large files; for example 1,536,000 of 6,144,000 bytes gives
						// 153,600,000 / 6,144,000 = 25.
						long percentage1 = (msg.arg1 * 100L / msg.arg2);
						downloadPb1.setMax(100);
						if (msg.arg2 != 0) {
							downloadPb1.setProgress((int) percentage1);
						}
						AppDownInfo info2 = allInfosMap.get(dlPckName);
						int pos = allInfos.indexOf(info2);
						// 如果是暂停了的话
						if (info2.getStatus() != Constant.STATUS_DOWN_ING) {
							info2.setStatus(Constant.STATUS_DOWN_ING);
						}
					}

					if (item != null && msg.arg2 != 0) {
						long arg1 = msg.arg1;
						long arg2 = msg.arg2;
						int percentage = (int) (100 * arg1 / arg2);
						AppDownInfo info2 = allInfosMap.get(dlPckName);
						int pos = allInfos.indexOf(info2);
						// 如果是暂停了的话
						if (info2.getStatus() != Constant.STATUS_DOWN_ING) {
							info2.setStatus(Constant.STATUS_DOWN_ING);
						}
						// The percentage is stored on the task as a string, and the task is
						// written back at its index in the static list.
						info2.setPercentage(percentage + "");
						allInfos.set(pos, info2);
					}
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (AppStoreApplication.mDlService != null) {
			try {
				AppStoreApplication.mDlService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list also reflects changes that happened while another
		// screen was in front.
		initData();
	}

	private void initData() {
		// The service call is an IPC, so it runs on a new thread instead of the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 从下载服务获取所有下载任务
				if (AppStoreApplication.mDlService != null) {
					try {
						final Map<String, AppDownInfo> map = AppStoreApplication.mDlService.getAllDownloadMap();
						// The list takes the map's values in the map's own iteration order.
						final ArrayList<AppDownInfo> list = new ArrayList<AppDownInfo>(map.values());
						Log.e(TAG, "allInfos.size()"+list.size());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// The static fields are replaced on the handler's thread, the same
								// thread that reads them in handleMessage.
								allInfosMap = map;
								allInfos = list;
								// Sent as a message rather than handled inline, so the refill runs
								// in turn with the progress messages that are already queued.
								mHandler.sendMessage(mHandler.obtainMessage(APP_LIST_MSG,allInfos));
							}
						});
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Handles the status and delete buttons inside a row; the row's parent RelativeLayout carries
	 * the task under tag_appinfo, and a row without a task ends the click.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Focus is dropped from the list before the status or delete action runs.
			lv.clearFocus();
			RelativeLayout rl = (RelativeLayout) v.getParent();
			if (rl != null) {
				info = (AppDownInfo) rl.getTag(R.id.tag_appinfo);
				if (info == null) {
					return;
				}
			}
			switch (id) {
			case R.id.status_bt:
				ILog.e(TAG, "info.getStatus() "+info.getStatus());
				// Status 0 is waiting in the queue, 2, 3 and 5 resume, and any other status is
				// treated as running and is stopped.
				switch (info.getStatus()) {
				// A waiting task gets only a toast; no service call is made.
				case Constant.STATUS_DOWN_WAIT:
					Toast.makeText(mContext, "等待进入下载对列，等待下载", Toast.LENGTH_LONG).show();
					break;
				// Done, paused and install-wait tasks all go through resume, which restarts the
				// task in the service.
				case Constant.STATUS_DOWN_DONE:
				case Constant.STATUS_DOWN_PAUSE:
				case Constant.STATUS_INSTALL_WAIT:
					resume();
					break;
				default:
					stop();
					break;
				}
				break;
			case R.id.delete_bt:
				delete();
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Marks the task as downloading and redraws its button before asking the service, so the row
	 * changes at once; the whole task object is passed to startDownload.
	 */
	public void resume() {
		Log.i(TAG, "click the resume btn====>>>>>");
		if (info != null) {
			info.setStatus(Constant.STATUS_DOWN_ING);
			ILog.e(TAG, " resume() --- info.getStatus() --- "+info.getAppFilePackage()+info.getStatus());
			refreshStatusButton(info.getStatus(), info.getAppFilePackage());
			if (AppStoreApplication.mDlService != null) {
				try {
					AppStoreApplication.mDlService.startDownload(info);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			info = null;
		}
	}

	/**
	 * Marks the task paused and redraws its button, then asks the service to stop it by package
	 * name.
	 */
	public void stop() {
		Log.i(TAG, "click the stop btn====>>>>>");
		if (info != null) {
			info.setStatus(Constant.STATUS_DOWN_PAUSE);
			refreshStatusButton(info.getStatus(), info.getAppFilePackage());
			if (AppStoreApplication.mDlService != null) {
			try {
					AppStoreApplication.mDlService.stopDownload(info.getAppFilePackage());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			info = null;
		}
	}

	/**
	 * The service deletes by package name; the task then leaves the static list and the adapter
	 * and the count text updates. If the IPC throws, nothing is removed locally.
	 */
	public void delete() {
		Log.i(TAG, "click the delete btn====>>>>>");
		if (info != null) {
			if (AppStoreApplication.mDlService != null) {
				try {
					AppStoreApplication.mDlService.deleteDownload(info.getAppFilePackage());
					ILog.e(TAG, " package name --- "+info.getAppFilePackage());
					allInfos.remove(info);
					downloading_app_count.setText("共"+ allInfos.size()+ "款");
					mAdapter.remove(info);
					// When the list is empty it is hidden and the method returns at once.
					if (mAdapter.getCount() == 0) {
						lv.setVisibility(View.GONE);
						return;
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			info = null;
		}
	}

	/**
	 * @param status
	 *            由 AppDownInfo.status 决定：1 显示暂停按钮，2、5 显示安装按钮，3 显示继续按钮
	 */
	private void refreshStatusButton(int status, String packgameName) {
		// Does nothing for a row that is off screen, and any status other than the three cases
		// leaves the button as it is.
		RelativeLayout mRelativeLayout = getGridViewItem(packgameName);
		if (null != mRelativeLayout) {
			Button status_bt = (Button) mRelativeLayout.findViewById(R.id.status_bt);
			Resources resources = mContext.getResources();
			ILog.e(TAG, "status --- "+status);
			switch (status) {
			case Constant.STATUS_DOWN_ING:
				status_bt.setBackgroundResource(R.drawable.btn_pause_selector);
				status_bt.setText(resources.getString(R.string.dl_manager_pause));
				break;
			case Constant.STATUS_DOWN_DONE:
			case Constant.STATUS_INSTALL_WAIT:
				status_bt.setBackgroundResource(R.drawable.btn_install_selector);
				status_bt.setText(resources.getString(R.string.dl_manager_install));
				break;
			case Constant.STATUS_DOWN_PAUSE:
				status_bt.setBackgroundResource(R.drawable.btn_continue_selector);
				status_bt.setText(resources.getString(R.string.dl_manager_continue));
				break;
			default:
				break;
			}
		}
	}

}
