/*
 * Lets page JavaScript trigger native actions through a WebView JavaScript interface. The page can
 * launch other screens and players by intent, open a new web page in ShowWebActivity, report event
 * logs, read device and user information, and post notification broadcasts. Every launch goes
 * through the protected startActivity helper, which catches any failure and returns false, so a
 * page call never throws because a target is absent. The held Context is the only state, and the
 * annotated methods run on a WebView-owned background thread, not the UI thread.
 */
package com.lorretec.webapp.webkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lorretec.webapp.AppInfo;
import com.lorretec.webapp.activity.ShowWebActivity;
import com.lorretec.webapp.utils.EventLogUtil;
import com.lorretec.webapp.utils.LogUtil;
import com.lorretec.webapp.utils.Utility;
import com.lorretec.webapp.view.MyWebView;

/**
 * 与js交互由这里来设定
 *
 */
public class ProgramDetailJavascriptInterface {
	/**
	 * Set once in the constructor and used for every startActivity and sendBroadcast call; if it
	 * is not an Activity, launched intents need FLAG_ACTIVITY_NEW_TASK, which most methods here
	 * add.
	 */
	private Context context;
	private static final String TAG = "ProgramDetailJavascriptInterface";
	
	public ProgramDetailJavascriptInterface(Context con){
		context = con;
	}
	
	Context getContext() {
        return context;
    }
	
	@JavascriptInterface
	public int key(){
		// Returns one less than the static MyWebView.keyCode at the moment of the call, so 20
		// becomes 19.
		return MyWebView.keyCode-1;
	}
	
	@JavascriptInterface
	public void openImage(String resourceCode){
		LogUtil.d(TAG, "js2Android ----> openImage");
		try {
			Intent intent = new Intent("com.fiship.media.programDetail");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("resourceCode", resourceCode);
			intent.putExtra("sourceType", 2);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void goToPage(String url, int flag) {
		// flag is logged in hex, so 0x10000000 (FLAG_ACTIVITY_NEW_TASK) prints as 10000000.
		LogUtil.d(TAG, "goToPage:" + url + "," + Integer.toHexString(flag));
		if (null != url) {
			Intent intent = new Intent(context, ShowWebActivity.class);
			// Zero means no extra flags, and any other value is added to the intent as Intent
			// flags, so the page controls how ShowWebActivity is launched; a null url makes the
			// whole call do nothing.
			if (0 != flag) {
				intent.addFlags(flag);
			}
			intent.putExtra("url", url);
			startActivityForResult(intent);
		}
	}
	@JavascriptInterface
	public void goToPage(String url) {
		// Same as passing flag 0, so ShowWebActivity starts with no added flags.
		goToPage(url, 0);
	}
	
	/**
	 * 播放点播节目
	 * @param provider_id 实际是resourceCode
	 * @param flag 0：直接播放，1：提示播放流程
	 */
	@JavascriptInterface
	public void openMediaAssets(String provider_id, int flag){
		LogUtil.d(TAG, "js2Android ----> openMediaAssets");
		try {
			Intent intentDetail = new Intent();
			// Only flags 0 and 1 fill in the intent; any other value starts an intent with no
			// action or extras, and any failure from that is caught inside startActivity.
			if(flag == 0){//直接播放
				intentDetail.setAction("com.fiship.media.programDetail");
				intentDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentDetail.putExtra("resourceCode", provider_id);
				intentDetail.putExtra("sourceType", 2);
			}else if(flag == 1){//提示播放流程
				intentDetail.setAction("android.intent.OTT_PLAYER");
				intentDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentDetail.putExtra("resourceCode", provider_id);
				intentDetail.putExtra("assertName", "");
				intentDetail.putExtra("sourceType", 3);
			}
			startActivity(intentDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转异厂商点播
	 */
	@JavascriptInterface
	public void openMediaAssetsNew(String provider_id, int flag, String videoPlayList){
		LogUtil.d(TAG, "js2Android ----> openMediaAssetsNew");
		try {
			Intent intentDetail = new Intent();
			if(flag == 0){//直接播放
				intentDetail.setAction("com.fiship.media.programDetail");
				intentDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentDetail.putExtra("resourceCode", provider_id);
				intentDetail.putExtra("sourceType", 2);
				// Uses the same two branches as openMediaAssets, plus a fixed videoSourceType of 8
				// and the page's videoPlayList as videoSourceCode.
				intentDetail.putExtra("videoSourceType", 8);
				intentDetail.putExtra("videoSourceCode", videoPlayList);
			}else if(flag == 1){//提示播放流程
				intentDetail.setAction("android.intent.OTT_PLAYER");
				intentDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentDetail.putExtra("resourceCode", provider_id);
				intentDetail.putExtra("assertName", "");
				intentDetail.putExtra("sourceType", 3);
				intentDetail.putExtra("videoSourceType", 8);
				intentDetail.putExtra("videoSourceCode", videoPlayList);
			}
			startActivity(intentDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 跳转OTT点播
	 * @param parentCode 父级内容code
	 * @param resourceCode 内容code
	 * @param assertName 内容名称
	 * @param type 内容类型
	 * @param sourceType 未使用，来源类型固定为2
	 */
	@JavascriptInterface
	public void openSubjectAssets(String parentCode, String resourceCode, String assertName, int type, int sourceType){
		LogUtil.d(TAG, "js2Android ----> openSubjectAssets");
		Intent intentDetail = new Intent();
		try {
			intentDetail.setAction("android.intent.OTT_PLAYER");
			intentDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentDetail.putExtra("parentCode", parentCode);
			intentDetail.putExtra("resourceCode", resourceCode);
			intentDetail.putExtra("assertName", assertName);
			// Unlike the eight-argument overload, this sends no assetId, providerId or videoType
			// extras.
			intentDetail.putExtra("sourceType", 2);
			intentDetail.putExtra("type", type);
			startActivity(intentDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转OTT点播
	 * @param parentCode 父级内容code
	 * @param resourceCode 内容code（vod）
	 * @param assertName 内容名称
	 * @param assetId 分集内容ID
	 * @param providerId 内容来源ID
	 * @param type 内容类型
	 * @param videoType 视频类型
	 * @param sourceType 内容来源类型
	 */
	@JavascriptInterface
	public void openSubjectAssets(String parentCode, String resourceCode, String assertName, 
			String assetId, String providerId, int type, int videoType, int sourceType){
		LogUtil.d(TAG, "js2Android ----> openSubjectAssets");
		Intent intentDetail = new Intent();
		try {
			intentDetail.setAction("android.intent.OTT_PLAYER");
			intentDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentDetail.putExtra("parentCode", parentCode);
			intentDetail.putExtra("resourceCode", resourceCode);
			intentDetail.putExtra("assertName", assertName);
			// Passed through unchanged, unlike in the five-argument overload.
			intentDetail.putExtra("sourceType",sourceType);
			intentDetail.putExtra("type", type);
			intentDetail.putExtra("assetId", assetId);
			intentDetail.putExtra("providerId", providerId);
			intentDetail.putExtra("videoType", videoType);
			startActivity(intentDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 播放视频列表
	 */
	@JavascriptInterface
	public void openVideoList(String id, String name, int row){
		LogUtil.d(TAG, "openVideoList:" + name);
		try {
			Intent intentDetail = new Intent("com.fiship.media.cibn.cataLog");
			intentDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentDetail.putExtra("catalogColumnID", id);
			intentDetail.putExtra("asset_name", name);
			intentDetail.putExtra("vod_rows", row);
			intentDetail.putExtra("videoSourceType", 8);
			// id serves both as the catalog column and as videoSourceCode, and row is passed as
			// vod_rows without any check.
			intentDetail.putExtra("videoSourceCode", id);
			startActivity(intentDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 优酷电视台播放入口
	 */
	@JavascriptInterface
	public void openYoukuChannel(String cid) {
		try {
			// cid is appended as given, without encoding, as the cid query value of a
			// custom-scheme URI, and only an app registered for that scheme can open it.
			Intent intentChannel = new Intent(Intent.ACTION_VIEW,
					Uri.parse("ykew://channel?cid=" + cid));
			intentChannel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LogUtil.d(TAG, "openYoukuChannel cid:" + cid);
			startActivity(intentChannel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void showPage(String url){
		try {
			// Opens any URI the page supplies with ACTION_VIEW; a null or unmatched URI fails
			// inside the try, and the error is only printed.
			Intent intentMovieDetail = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intentMovieDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentMovieDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 上报当前页面web容器事件日志
     */
    @JavascriptInterface
    public void sendPageEventLog(){
        // Always reports ShowWebActivity's class name as the page, whichever screen hosts this
        // interface.
        EventLogUtil.sendPageEventLog(getContext(), ShowWebActivity.class.getName());
    }

    /**
     * 上报当前页面的栏目事件日志
     * @param catalogCode 栏目code：
     */
    @JavascriptInterface
    public void sendColumnEventLog(String catalogCode){
        EventLogUtil.sendColumnEventLog(getContext(), catalogCode);
    }

    /** 获取系统版本 */
    @JavascriptInterface
    public String getSystemVersion(){
        return Utility.getSystemVersion();
    }

    /** 获取系统产品型号 */
    @JavascriptInterface
    public String getProduct(){
        return Utility.getProduct();
    }

    /** 获取机顶盒型号 */
    @JavascriptInterface
    public String getProductType(){
        return Utility.getProductType();
    }

    /** 获取硬件版本 */
    @JavascriptInterface
    public String getSystemHardVersion(){
        return Utility.getSystemHardVersion();
    }

    /** 获取系统语言 */
    @JavascriptInterface
    public String getSystemLanguage(){
        return Utility.getSystemLanguage();
    }

    /**
     * 加入日志打印方法
     * @param info：日志信息
     */
    @JavascriptInterface
    public void logUtil(String info){
        // Writes straight to android.util.Log under this class's tag, bypassing LogUtil.
        Log.d(TAG,info);
    }

    /**
     * 显示消息通知
     */
    @JavascriptInterface
    public void showMsg(String msgInfo) {
        Intent intent = new Intent("com.galtedex.notification.show");
        // Sends the same intent twice: first with an empty title, then, after the extra is
        // overwritten, with msgInfo as the title.
        intent.putExtra("title", "");
        sendBroadcast(intent);

        intent.putExtra("title", msgInfo);
        sendBroadcast(intent);
    }

    /*
     * 获取用户Code
     */
    @JavascriptInterface
    public String getUserCode(){
        // Read from the AppInfo singleton on each call, and nothing is cached here.
        return AppInfo.getInstance().getUserCode();
    }
	
	protected boolean startActivityForResult(Intent intent){

		// Only delegates to startActivity; no request code is used, so no result comes back to the
		// caller.
		return startActivity(intent);
	}
	
	protected boolean startActivity(Intent intent){
		boolean ret = false;
		try {
			// Any exception, such as ActivityNotFoundException or a launch without NEW_TASK from a
			// non-Activity context, is printed and turns into false.
			context.startActivity(intent);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	protected void sendBroadcast(Intent intent){
		// Unlike startActivity, this call is not wrapped in a try, so a failure here propagates to
		// the interface method that called it.
		context.sendBroadcast(intent);
	}
}
