/*
 * Receives the WebView's browser-chrome callbacks and logs each one. Except for two, it passes
 * each callback on to the default WebChromeClient behaviour. JavaScript alerts are confirmed at
 * once without a dialog. Load progress is forwarded to a LoadingView that the host sets through
 * setLoadingView; MyWebViewClient shows and hides that same view type around each page load.
 */
package com.lorretec.webapp.webkit;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.lorretec.webapp.utils.LogUtil;
import com.lorretec.webapp.view.LoadingView;

public class MyWebChromeClient extends WebChromeClient{
	
	private static final String TAG = "MyWebChromeClient";
	Handler mHandler;
	/**
	 * Optional field that stays null until setLoadingView is called, and onProgressChanged skips
	 * the update while it is null.
	 */
	private LoadingView mLoadingView;
	
	public MyWebChromeClient(Handler handler){
		super();
		this.mHandler = handler;
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		LogUtil.d(TAG,"getDefaultVideoPoster");
		
		return super.getDefaultVideoPoster();
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		LogUtil.d(TAG,"onExceededDatabaseQuota");
		super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize,
				totalUsedQuota, quotaUpdater);
	}

	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		LogUtil.d(TAG,"onReachedMaxAppCacheSize");
		super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		LogUtil.d(TAG,"onJsAlert");
		// Confirming the result and returning true tells WebView the alert is already handled, so
		// no dialog appears and the page's alert() call returns immediately; the message text
		// itself is dropped and only the callback name is logged.
		result.confirm();
		return true;
	}

	/**
	 * 这个方法在用户想开，关视频时会回调
	 */
	@Override
	public void onShowCustomView(View view,
			android.webkit.WebChromeClient.CustomViewCallback callback) {
		LogUtil.d(TAG,"onShowCustomView");
		super.onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView() {
		LogUtil.d(TAG,"onHideCustomView");
		super.onHideCustomView();
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		LogUtil.d(TAG,"onJsConfirm");
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		LogUtil.d(TAG,"onJsPrompt");
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		LogUtil.d(TAG,"onJsBeforeUnload");
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsTimeout() {
		LogUtil.d(TAG,"onJsTimeout");
		return super.onJsTimeout();
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {
		LogUtil.d(TAG,"onGeolocationPermissionsHidePrompt");
		super.onGeolocationPermissionsHidePrompt();
	}

	@Override
	public void onRequestFocus(WebView view) {
		LogUtil.w(TAG, "onRequestFocus " + view);
		super.onRequestFocus(view);
	}

	@Override
	public void onCloseWindow(WebView window) {
		LogUtil.w(TAG, "onCloseWindow " + window);
		super.onCloseWindow(window);
	}

	@Override
	public void getVisitedHistory(ValueCallback<String[]> callback) {
		LogUtil.w(TAG, "getVisitedHistory " + callback);
		super.getVisitedHistory(callback);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		LogUtil.d(TAG, "onProgressChanged = " + newProgress + "%");
		// newProgress runs from 0 to 100, so 45 shows 45 on the loading view; the view's
		// visibility is not changed here, because MyWebViewClient shows it when a page starts and
		// hides it when the page finishes.
		if(mLoadingView!=null){
			mLoadingView.showPercent(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}
	/**
	 * May be called at any time, including with null to stop progress updates; each call replaces
	 * the previous view.
	 */
	public void setLoadingView(LoadingView loadingView) {
		this.mLoadingView = loadingView;
	}

}
