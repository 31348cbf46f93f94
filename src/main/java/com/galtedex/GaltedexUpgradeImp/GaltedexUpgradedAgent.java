/*
 * Decides whether the running app needs an upgrade, then drives the download and install that
 * follow. A check reads this app's version code, version name and "channelID" meta-data and asks
 * UpgradeRequestData for the server's info. It ranks the result as forced, prompted, none or
 * timeout and passes it to the current IGaltedexUpgradeListener. The default listener shows
 * UpgradeUI's hint dialog with myHandler, so the user's choice comes back as a message; the
 * handler then runs UpgradePackage's download, follows its status and progress, and installs the
 * file when it is done. All state is static, so mContext always refers to the latest check's
 * context.
 */
package com.galtedex.GaltedexUpgradeImp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.galtedex.GaltedexUpgradeInterf.IGaltedexUpgradeListener;
import com.galtedex.GaltedexUpgradeInterf.IUpgradeDownloadListener;
import com.galtedex.GaltedexUpgradeInterf.IUpgradeInfoListener;
import com.galtedex.ParseJson.ChannelsInfo;
import com.galtedex.ParseJson.UpgradeInfo;
import com.galtedex.ParseJson.UpgradeRequestData;
import com.galtedex.UpgradeUI.AboutDialog;
import com.galtedex.UpgradeUI.UpgradeUI;
import com.galtedex.utils.Constants;
import com.galtedex.utils.Tools;
import com.galtedex.utils.resManager;

public class GaltedexUpgradedAgent {

	private static final String TAG = "GaltedexUpdateAgent";
	private static Context mContext = null;
	private static String versionName = null;
	private static int versionCode = 0;
	private static String channelID = null;
	
	private static AboutDialog progressDialog = null;

	private static UpgradeRequestData upgradeRequestData = null;
	/** 判断服务器端需要升级版本回调接口 */
	private static IGaltedexUpgradeListener mGaltedexUpgradeListener = new IGaltedexUpgradeListener() {
		@Override
		public void onUpgradeReturn(int upgradeStatus, UpgradeInfo upgradeInfo) {
			Log.v(TAG, "------------>upgradeStatus="+ upgradeStatus);
			switch (upgradeStatus) {
			case Constants.UPGRADE:
				if (upgradeInfo != null) {
					Log.v(TAG, "---------->test7--1");
					UpgradeUI.showUpdateHintDialog(mContext, upgradeInfo, myHandler, Constants.UPGRADE);
				}
				break;
			case Constants.UPGRADE_BACKGROUND:
				if (upgradeInfo != null) {
					Log.v(TAG, "---------->test7--2");
					UpgradeUI.showUpdateHintDialog(mContext, upgradeInfo, myHandler, Constants.UPGRADE_BACKGROUND);
				}
				break;
			case Constants.NON_UPGRADE:
				// 无需升级
				break;
			case Constants.NETWORK_TIMEOUT:
				// 无法获取服务器信息
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts the periodic check service through Tools; a null context is ignored.
	 */
	public static void setUpgrade(Context context) {
		if (context != null) {
			Tools.startUpgradeService(context);
		}
	}

	public static void setUpgradeListener(IGaltedexUpgradeListener listener) {
		mGaltedexUpgradeListener = listener;
	}

	public static void setServerAddress(String serverPath) {
		GaltedexUpgradeConfig.setServerPath(serverPath);
	}

	/**
	 * Only logs when ctx is null; otherwise the comparison runs later, in the IUpgradeInfoListener
	 * callback, when UpgradeRequestData delivers the server info.
	 */
	public static void excuteUpgrade(Context ctx) {
		if (ctx != null) {
			mContext = ctx;
			Log.i(TAG, "[excuteUpgrade]--->ctx != null");
			try {
				versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
				versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
				ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				// Without a meta-data bundle channelID stays null, and a null channel later
				// matches any server channel.
				channelID = appInfo.metaData != null ? appInfo.metaData.getString("channelID") : null;
				Log.e(TAG, "------------>appInfo:versionCode = " + versionCode + "; version = " + versionName+ "; channelID" +channelID);
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// If the package cannot be found, the fallback is name "1.0.0", code 0 and channel
				// "0", so any server code above 0 counts as newer.
				versionName = "1.0.0";
				versionCode = 0;
				channelID = "0";
			}
			
			String packageName = ctx.getPackageName();
			UpgradeRequestData upgradeRequestData = UpgradeRequestData.getInstance(ctx);
			upgradeRequestData.setRequestGradePackage(packageName);
			upgradeRequestData.setServerPath(GaltedexUpgradeConfig.getServerPath());
			Log.i(TAG, "开始进行升级比较......");
			upgradeRequestData.excuteRequestGradeData(new IUpgradeInfoListener() {
				
				@Override
				public void getUpgradeInfo(UpgradeInfo upgradeInfo) {
					// Only the first channel is compared; if the info has no channel list, or that
					// channel's ID differs from the local one, no listener call is made at all.
					if ( upgradeInfo != null && upgradeInfo.getChannels() != null 
							&& upgradeInfo.getChannels().get(0) != null) {
						 String channelIDServer = ((ChannelsInfo) upgradeInfo.getChannels().get(0)).getChannelID();
						 if(channelID == null || channelID.equals(channelIDServer)) {
							 int versionCodeServer = upgradeInfo.getVersionCode();
							 String versionNameServer = upgradeInfo.getVersionName();
							 int miniCode = upgradeInfo.getMiniVersionCode();
							 String miniName = upgradeInfo.getMiniVersionName();
							 int compareNameResult = compareVersionName(versionNameServer, versionName);
							 int compareMiniNameResult = compareVersionName(miniName, versionName);
							 
							 destory();//销毁比较服务器主机资源.
							 
							 // The tests run in strict order: a local code below the minimum code,
							 // then a minimum name above the local name, force a background
							 // upgrade; failing both, a higher server code and then a higher
							 // server name prompt one. Example: local code 5, name "1.2"; server
							 // minimum code 3, minimum name "1.1", code 5, name "1.3". Neither
							 // forced test holds, the codes are equal, and "1.3" beats "1.2", so
							 // the result is UPGRADE.
							 if (versionCode < miniCode) {
								 Log.i(TAG, "versionCode < miniCode" + " ---->强制升级");
								 mGaltedexUpgradeListener.onUpgradeReturn(Constants.UPGRADE_BACKGROUND, upgradeInfo);
						     } else {
							 if (compareMiniNameResult > 0) {
							     Log.i(TAG, "compareMiniNameResult > 0" + " ---->强制升级");
								 mGaltedexUpgradeListener.onUpgradeReturn(Constants.UPGRADE_BACKGROUND, upgradeInfo);
						     } else {
							     if (versionCode < versionCodeServer) {
							    	 Log.i(TAG, "versionCode < versionCodeServer" + " ---->提示升级");
									 mGaltedexUpgradeListener.onUpgradeReturn(Constants.UPGRADE, upgradeInfo);
							     } else {
							    	 if (compareNameResult > 0) {
										 Log.i(TAG, "compareNameResult > 0" + " ---->提示升级");
									     mGaltedexUpgradeListener.onUpgradeReturn(Constants.UPGRADE, upgradeInfo);
									 } else {
										 Log.i(TAG, "----->不升级");
										 mGaltedexUpgradeListener.onUpgradeReturn(Constants.NON_UPGRADE, upgradeInfo);
									 }
							     }
							 }
						} 
					 }
				} else if(upgradeInfo == null) {
					 // A null info means the request failed; it reports NETWORK_TIMEOUT and passes
					 // the null on.
					 mGaltedexUpgradeListener.onUpgradeReturn(Constants.NETWORK_TIMEOUT, upgradeInfo);
				 } 
			   }
			});
		} else {
			Log.d(TAG, "[excuteUpgrade]--->ctx == null");
		}

	}
	
	/**
	 * Releases the request resources held in the static upgradeRequestData field; does nothing
	 * while that field is null.
	 */
	public static void destory(){
		if (upgradeRequestData != null) {
			upgradeRequestData.destory();
		}
	}	

	/**
	 * Compares dotted names part by part. A missing part counts as "0" and numeric parts compare
	 * as integers, so "1.10" beats "1.9" and "1.2" equals "1.2.0". A part that is not a number
	 * falls back to string order, which can return any positive or negative int, so callers test
	 * only the sign.
	 */
	private static int compareVersionName(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				int ia = Integer.parseInt(sa);
				int ib = Integer.parseInt(sb);
				c = ia < ib ? -1 : (ia == ib ? 0 : 1);
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Created when the class is first initialized, so it posts to that thread's looper; download
	 * listeners run on worker threads and reach the UI only through this handler's messages.
	 */
	private static Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Forced path: the hint dialog closes and only a toast announces the download; no
			// progress is shown, and only completion or failure is acted on.
			case Constants.UPGRADE_APK_BACKGROUND:// 强制升级下载
				UpgradeUI.cancelHintDialog();
				Toast.makeText(mContext, "开始下载升级包...", Toast.LENGTH_LONG).show();
				UpgradeInfo autoUpgradeInfo = (UpgradeInfo) msg.obj;
				if (autoUpgradeInfo != null
						&& autoUpgradeInfo.getChannel(0) != null
						&& autoUpgradeInfo.getChannel(0).getDownloadUrl() != null) {
					final String filePath = autoUpgradeInfo.getChannel(0)
							.getDownloadUrl();
					Log.i(TAG, "[强制升级]---->filePath = " + filePath);
					UpgradePackage.downloadGradePackage(filePath,
							new IUpgradeDownloadListener() {
								@Override
								public void getDownloadUrl(String gradeUrl) {
								}

								@Override
								public void getGradeStatus(int status) {
									switch (status) {
									// Status reports arrive on the download's worker thread;
									// completion schedules the install 300 ms later, failure posts
									// the network-error message, and other states are ignored.
									case Constants.COMPLETE_STATUS:
										Log.v(TAG,
												"------------>upgrade complete");
										myHandler.sendEmptyMessageDelayed(
												Constants.UPGRADE_COMPLET, 300);
										break;
									case Constants.ERROR_STATUS:
										Log.v(TAG, "-------------->upgrade error");
										myHandler.sendEmptyMessage(Constants.NETWORK_ERROR);
										break;
									default:
										break;
									}
								}

								@Override
								public void getDownloadProgress(int progress) {
								}
							});
				}
				break;

			case Constants.UPGRADE_APK:// 提示升级下载
				UpgradeUI.cancelHintDialog();
				UpgradeInfo dailogUpgradeInfo = (UpgradeInfo) msg.obj;
				if (dailogUpgradeInfo != null
						&& dailogUpgradeInfo.getChannel(0) != null
						&& dailogUpgradeInfo.getChannel(0).getDownloadUrl() != null) {
					final String filePath = dailogUpgradeInfo.getChannel(0)
							.getDownloadUrl();
					Log.i(TAG, "[提示升级]---->filePath = " + filePath);
					// 显示下载提示Dialog
					int styleId = resManager.getInstance(mContext).getStyleResId("loading_dialog");
				    progressDialog = new AboutDialog(mContext, styleId);
					progressDialog.setData(Constants.UPGRADE, dailogUpgradeInfo, null,
							Constants.PROGRESS_DIALOG);
					// The system alert type lets the dialog show from a non-activity context, such
					// as the service that runs periodic checks.
					progressDialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					// 显示进度
					progressDialog.setProgress("0%");
					progressDialog.setProgressBarRate(0);
					Log.d(TAG, "------------>test1");
					UpgradePackage.downloadGradePackage(filePath,
							new IUpgradeDownloadListener() {
								@Override
								public void getDownloadUrl(String gradeUrl) {
								}

								@Override
								public void getGradeStatus(int status) {
									switch (status) {
									case Constants.COMPLETE_STATUS:
										Log.v(TAG,
												"------------>upgrade complete");
										myHandler.sendEmptyMessageDelayed(
												Constants.UPGRADE_COMPLET, 300);
										break;
									case Constants.ERROR_STATUS:
										Log.v(TAG, "-------------->upgrade error");
										myHandler.sendEmptyMessage(Constants.NETWORK_ERROR);
										break;
									default:
										break;
									}
								}

								@Override
								public void getDownloadProgress(int progress) {
									Message msg = myHandler.obtainMessage();
									msg.arg1 = progress;
									msg.what = Constants.MODIFY_PROGRESS;
									// Drops any progress message still queued, so the handler
									// paints only the newest value and fast reports don't pile up.
									myHandler.removeMessages(Constants.MODIFY_PROGRESS);
									myHandler.sendMessage(msg);
								}
							});
				}
				break;
			case Constants.MODIFY_PROGRESS:// 更新下载进度
				if (progressDialog != null) {
					// arg1 carries the integer percent; 42 shows as "42%" and sets the bar to 42.
					progressDialog.setProgress(msg.arg1 + "%");
					Log.i(TAG, "更新下载进度-------->test4");
					progressDialog.setProgressBarRate(msg.arg1);
				}
				break;
			case Constants.UPGRADE_COMPLET:// 下载完成，进行安装
				// Dismissing and nulling the dialog here lets later MODIFY_PROGRESS messages pass
				// without touching a closed dialog.
				if (progressDialog != null) {// 关闭进度显示框
					progressDialog.dismiss();
					progressDialog = null;
				}
				Log.i(TAG, "------->下载完毕，待安装......");
				Tools.InstallDownloadApk(mContext);
				break;
			// The toast shows on both paths; the progress dialog exists only on the prompted path
			// and is closed here.
			case Constants.NETWORK_ERROR:// 下载失败
				Toast.makeText(mContext, "网络有误,请检测网络！",Toast.LENGTH_LONG).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			default:
				break;
			}
		}
	};
}
