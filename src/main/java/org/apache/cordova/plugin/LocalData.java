/*
 * Exposes a resource-download manager and locally cached portal files to JavaScript through
 * Cordova actions. initialize builds and initializes the manager and attaches a listener that
 * turns numeric progress statuses into text. execute's start action fills a RequestBeen from its
 * arguments or from defaults and launches the download. Event data goes out under one message id,
 * and progress text goes out under a second id kept in mMessageId. The read actions build file
 * paths from the manager's load path or from fixed system paths and return file contents through
 * readTextFile. initialize must run before execute, since every action that touches
 * downloadManager expects it to be set.
 */
package org.apache.cordova.plugin;

import android.util.Log;

import com.galtedex.download.control.ResDownloadListener;
import com.galtedex.download.control.ResDownloadManger;
import com.galtedex.download.inteface.DownloadMessageListener;
import com.galtedex.download.model.RequestBeen;
import com.galtedex.download.model.ResDownloadEvent;
import com.galtedex.download.tools.HashKeyTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;
import org.mkit.engine.MKit;
import org.mkit.lib.MKActivity;

public class LocalData extends CordovaPlugin {
	private final static String TAG = "LocalData";
	private final static String Error_INVALID_ARGS = "Invalid argument";
	
	private static final  String  DEFAULT_URL = "http://portal.example:80";
	
	/**
	 * A relative path with no leading separator, so it resolves against the process working
	 * directory, unlike DEFAULT_SYSTEM_IMAGE_PATH below, which starts with a separator.
	 */
	private static final String DEFAULT_SYSTEM_ROLETAB_PATH = "system" +File.separator+"csc"+File.separator+"defaultportal"+
								File.separator+"tabinfo_ott"+File.separator+"tabinfo";
	/**
	 * Ends with a separator so the tab file name from args[1] can be appended directly in the
	 * getSystemTabData branch.
	 */
	private static final String DEFAULT_SYSTEM_TAB_PATH = "system" +File.separator+"csc"+File.separator+"defaultportal"+
			File.separator+"tabinfo_ott"+File.separator+"role1"+File.separator;
	/**
	 * An absolute prefix that is returned as text and never read; getSystemConfigImageData appends
	 * a hashed key to it.
	 */
	private static final String DEFAULT_SYSTEM_IMAGE_PATH = File.separator+"system"
				+File.separator+"csc"+File.separator+"defaultportal"+File.separator+"img"+File.separator;

	/**
	 * Action names matched at the end of execute's chain for reading built-in system data rather
	 * than downloaded data.
	 */
	private class Constant{
		public static final String SYSTEM_ROLE_TAG = "getSystemRoleData";
		public static final String SYSTEM_TAB_TAG = "getSystemTabData";
		public static final String SYSTEM_IMAGE_TAG = "getSystemConfigImageData";
	}
	
	private ResDownloadManger downloadManager = null;

	/**
	 * Set by every start call and read by the listener, so a later start redirects progress text
	 * away from the earlier run; while it is still null, before the first start, all progress text
	 * is dropped.
	 */
	private String mMessageId;

	private DownloadMessageListener mDownloadMessageListener = new DownloadMessageListener() {

		@Override
		public void reportMsg(int status, String str) {
			if (mMessageId != null) {
				String msg = "";
				switch (status) {
				case 1:
					msg = "系统参数错误  " + str;
					break;

				case 2:
					msg = "还在下载中  " + str;
					break;

				case 3:
					msg = "上下文context非法错误，为null  " + str;
					break;
				case 4:
					msg = "准备下载角色数据 " + str;
					break;

				case 5:
					msg = "请求角色串 ： " + str;
					break;

				case 6:
					msg = "请求角色错误,重新请求 ：  " + str;
					break;
				case 7:
					msg = "返回角色列表非法，为空 ！ " + str;
					break;
				case 8:
					msg = "本地文件存储角色信息失败 ！ " + str;
					break;
				case 9:
					msg = "角色信息存储成功 ！ " + str;
					break;

				case 10:
					msg = "开始栏目请求 ： " + str;
					break;
				case 11:
					msg = "需要请求栏目的数量 ： " + str;
					break;
				case 12:
					msg = "栏目下载错误 ： " + str;
					break;
				case 13:
					msg = "本地写栏目文件错误 ！ " + str;
					break;
				case 14:
					msg = "返回栏目数据非法，为null ！ " + str;
					break;
				case 15:
					msg = "栏目存储成功 ！ " + str;
					break;
				case 16:
					msg = "开始下载图片 ！ " + str;
					break;
				case 17:
					msg = "需要下载图片的数量 ： " + str;
					break;
				case 18:
					msg = "图片下载错误 ： " + str;
					break;
				case 19:
					msg = "图片列表为null ！ " + str;
					break;
				case 20:
					msg = "图片存储成功 ！ " + str;
					break;

				case 21:
					msg = "没有任何图片需要更新 ！ " + str;
					break;

				case 22:
					msg = "更新文件路径失败  ！ " + str;
					break;

				case 23:
					msg = "废弃图片清理完毕  ！ " + str;
					break;

				case 24:
					msg = "开始更新栏目,更新界面 ！ " + str;
					break;
				case 25:
					msg = "数据加载路径 ：  " + str;
					break;
				case 26:
					msg = "下载流程完毕，数据管理释放资源  " + str;
					break;
				default:
					break;
				}

				// Runs for every status, mapped or not, so an unmapped code sends an empty message
				// under mMessageId.
				MKit.getInstance()
						.notifyRetrieveJsMessages(mMessageId, msg, "S");
			}
		}
	};
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// The listener is attached only after init; onDestroy and every action depend on this
		// field being non-null.
		downloadManager = new ResDownloadManger();
		downloadManager.init(MKActivity.getInstance().getActivity());
		downloadManager.setDownloadMessageListener(mDownloadMessageListener);		
	}
	
	@Override
	public void onDestroy() {
		// The null check covers onDestroy arriving without initialize having run.
		if (downloadManager != null) {
			downloadManager.stop();
		}
	}
	
	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {		
		if (action.equals("start")) {
			// Arguments 0–5 each fall back when null or empty: 0 to DEFAULT_URL, 1–3 to
			// SystemInfoUtil values, 4 to empty and 5 to "0". For example, a first argument of ""
			// and a second of "p" give ip = DEFAULT_URL and platFrom = "p".
			RequestBeen been = new RequestBeen();

			if (args.isNull(0) || args.getString(0).equals("")) {
				been.ip = DEFAULT_URL;
			}
			else {
				been.ip = args.getString(0);
			}

			if (args.isNull(1) || args.getString(1).equals("")) {
				been.platFrom = SystemInfoUtil.self().getPlatform();
			}
			else {
				been.platFrom = args.getString(1);
			}
			if (args.isNull(2) || args.getString(2).equals("")) {
				been.versionCode = SystemInfoUtil.self().getSoftwareVersion();
			}
			else {
				been.versionCode = args.getString(2);
			}
			if (args.isNull(3) || args.getString(3).equals("")) {
				been.cityCode = SystemInfoUtil.self().getCityCode();
			}
			else {
				been.cityCode = args.getString(3);
			}
			if (args.isNull(4) || args.getString(4).equals("")) {
				been.appType = "";
			}
			else {
				been.appType = args.getString(4);
			}
			if (args.isNull(5) || args.getString(5).equals("")) {
				been.isTest = "0";
			}
			else {
				been.isTest = args.getString(5);
			}
			// Arguments 6 and 7 have no fallback; id routes download event data, and mMessageId
			// routes progress text.
			final String id = args.getString(6);
			mMessageId = args.getString(7);
			downloadManager.start(new ResDownloadListener() {

				@Override
				public void processEvent(ResDownloadEvent event) {
					super.processEvent(event);
					// Events that carry no data are not forwarded.
					if (event.data != null && event.data != "") {
						MKit.getInstance().notifyRetrieveJsMessages(id,
								event.data, "S");
					}
				}
			}, been);
			// Success is reported as soon as the download starts, not when it ends; results arrive
			// later through the two message ids.
			callbackContext.success();
		} else if(action.equals("stop")){
			downloadManager.stop();
			callbackContext.success();
		} else if(action.equals("getLocalUrl")){
			// Missing or empty keys are rejected before the manager is asked.
			if (args.isNull(0) || args.getString(0).equals("")) {
				callbackContext.error(Error_INVALID_ARGS);
				return true;
			}
			callbackContext.success(downloadManager.getLocalUrl(args.getString(0)));
		} else if(action.equals("getLocalPath")){
			callbackContext.success(downloadManager.getLoadPath());			
		} else if(action.equals("getRoleData")){	
			// A given args[0] must end with a separator because "roleinfo" is appended directly,
			// so "/data/x/" gives "/data/x/roleinfo". A missing file yields null.
			callbackContext.success(readTextFile(((args.isNull(0)) ? downloadManager.getLoadPath() : args.getString(0))+"roleinfo"));
		} else if(action.equals("getTabData")){
			// The path is base + "role_" + args[0] + "/tab_" + args[1], where base is args[2] or
			// the load path; role 3 and tab 7 give base + "role_3/tab_7".
			callbackContext.success(readTextFile(((args.isNull(2)) ? downloadManager.getLoadPath() : args.getString(2))+"role_"+args.getString(0)+"/tab_"+args.getString(1)));			
		}  else if(Constant.SYSTEM_ROLE_TAG.equals(action)){
			String dataPath = args.isNull(0)? DEFAULT_SYSTEM_ROLETAB_PATH : args.getString(0);
			callbackContext.success(readTextFile(dataPath));		
		}  else if(Constant.SYSTEM_TAB_TAG.equals(action)){
			String headPath = args.isNull(2)? DEFAULT_SYSTEM_TAB_PATH : args.getString(2);
			String dataPath = headPath + args.getString(1);
			callbackContext.success(readTextFile(dataPath));		
		}else if(Constant.SYSTEM_IMAGE_TAG.equals(action)){		
			if (args.isNull(0) || args.getString(0).equals("")) {
				callbackContext.error(Error_INVALID_ARGS);
				return true;
			}
			// Only the computed path is returned; the file is neither checked nor read.
			callbackContext.success(DEFAULT_SYSTEM_IMAGE_PATH + HashKeyTool.hashKeyForDisk(args.getString(0)));
		} else {
			// Returning false tells Cordova the action is not handled here.
			return false;
		}
		return true;
	}

	/**
	 * Reads the whole file as UTF-8 text; returns null when the file is missing or the read fails,
	 * and also null if decoding fails.
	 */
	private String readTextFile(String path) {
		File newfile = new File(path);
		if (!newfile.exists()) {
			Log.e(TAG, "file not exist , path = " + path);
			return null;
		}
		String str = null;
		ByteArrayOutputStream outputStream = null;
		try {
			InputStream inputStream = new FileInputStream(newfile);
			outputStream = new ByteArrayOutputStream();
			// Copies in 1024-byte chunks until read returns -1, so file size is limited only by
			// memory.
			byte buf[] = new byte[1024];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// str is still null at this point.
			return str;
		}
		try {
			// Decoding happens after close, which is fine because closing a ByteArrayOutputStream
			// keeps its buffer.
			str = outputStream.toString("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
}
