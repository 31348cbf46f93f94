/*
 * Steers navigation and page-load feedback for a WebView. Links are intercepted: a URL whose path
 * ends in a listed media extension goes to an external video player, and any other URL loads again
 * in the same view. When a page starts it shows the shared LoadingView and blocks network images;
 * when the page finishes it hides the view and unblocks the images. On a load error it hides the
 * WebView and shows the error prompt, and both views are optional and attached through the
 * setters.
 */
package com.lorretec.webapp.webkit;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorretec.appstore.R;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.webapp.utils.LogUtil;
import com.lorretec.webapp.view.LoadingView;

public class MyWebViewClient extends WebViewClient {

	private static final String TAG = "MyWebViewClient";
	/**
	 * Compared against the lowercased URL path with endsWith, so each entry must be lowercase and
	 * include its leading dot.
	 */
	private static final String[] MEDIA_FORMAT = { ".ts", ".avi", ".wmv",
			".mkv", ".rm", ".rmvb", ".flv", ".f4v", ".mts", ".m2ts", ".dat",
			".m1v", ".m2v", ".asf", ".mp4",".m3u8" };
	private LoadingView mLoadingView;
	private View mPropmt;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtil.d(TAG, "shouldOverrideUrlLoading url = " + url);
		Context con = view.getContext();
		if (isMediaSrc(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The MIME type is video/mp4 for every matched extension, including .m3u8 or .avi; if
			// no activity handles the intent, the error is only logged and nothing loads.
			intent.setDataAndType(Uri.parse(url), "video/mp4");
			try {
				con.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "Activity not found for " + Intent.ACTION_VIEW);
			}
		} else {
			view.loadUrl(url);
		}
		// Returning true in both branches means WebView never navigates on its own; non-media
		// links go through the loadUrl call above.
		return true;
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        boolean ret;
        // 在 MTK 平台上按键事件不交给 WebView 处理
        if(AppStoreApplication.isMTKPlatform()){
            LogUtil.d(TAG,"------>>>is mtk.");
            // Returning true makes WebView skip the key, so the key reaches the host's normal key
            // dispatch instead.
            ret = true;
        }else{
            LogUtil.d(TAG,"------>>>is not mtk.");
            ret = super.shouldOverrideKeyEvent(view, event);
        }
		return ret;
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		LogUtil.d(TAG, "onFormResubmission  ");
		super.onFormResubmission(view, dontResend, resend);
	}

	@SuppressLint("NewApi")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		LogUtil.w(TAG, "shouldInterceptRequest  " + url);
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		LogUtil.d(TAG, "doUpdateVisitedHistory  " + url + " , isReload:" + isReload);
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		LogUtil.w(TAG, "onPageStarted url =" + url);
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showPercent(0);
		}
		// 关闭网络图片的加载
		view.getSettings().setBlockNetworkImage(true);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		LogUtil.w(TAG, "onPageFinished url =" + url);
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
			mLoadingView.clearAnimation();
		}
		// 加载完页面后再打开网络加载
		view.getSettings().setBlockNetworkImage(false);
		super.onPageFinished(view, url);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		LogUtil.d(TAG, "onLoadResource url =" + url);
		super.onLoadResource(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		LogUtil.d(TAG, "onReceivedError url =" + failingUrl);
		if(mPropmt != null){
			mPropmt.setVisibility(View.VISIBLE);
		}
		// Hides the WebView itself, and onPageStarted does not make it visible again, so a later
		// load stays hidden unless the host restores the view.
		view.setVisibility(View.GONE);
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
			mLoadingView.clearAnimation();
			mLoadingView.showNetworkBadPrompt(R.string.loading_fail);
		}
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		super.onUnhandledKeyEvent(view, event);
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		LogUtil.d(TAG, "onScaleChanged ");
		super.onScaleChanged(view, oldScale, newScale);
	}

	private static boolean isMediaSrc(String vfs_url) {
		boolean bRet = false;
		if (!TextUtils.isEmpty(vfs_url)) {
			String path = Uri.parse(vfs_url).getPath();
			vfs_url = path == null ? "" : path.toLowerCase();
			for (String im : MEDIA_FORMAT) {
				if (vfs_url.endsWith(im)) {
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}

	public void setLoadingView(LoadingView loadingView) {
		mLoadingView = loadingView;
	}

	/**
	 * The prompt is made visible only in onReceivedError, and this class never hides it again.
	 */
	public void setPropmt(View propmt) {
		this.mPropmt = propmt; 
	}

}
