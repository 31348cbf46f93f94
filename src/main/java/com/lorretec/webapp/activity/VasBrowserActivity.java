/*
 * Shows either a web page or a single image, taken from the launching intent's "url" extra, and
 * closes at once when that extra is missing or empty. For pages it sets up the WebView, its
 * clients and its script bridges, then loads the URL with a random t parameter added. Broadcasts
 * switch the cache mode when connectivity changes, close the screen on the home key, and report
 * the current page URL to its host when a call message arrives. On MTK platforms D-pad keys go to
 * the WebView core by reflection. A handler message from the chrome client starts watchers that
 * end the process if cache files are deleted.
 */
package com.lorretec.webapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorretec.appstore.R;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.webapp.CacheFileListener;
import com.lorretec.webapp.http.CustomerHttpClient;
import com.lorretec.webapp.utils.LogUtil;
import com.lorretec.webapp.view.LoadingView;
import com.lorretec.webapp.view.MyWebView;
import com.lorretec.webapp.webkit.MyWebChromeClient;
import com.lorretec.webapp.webkit.MyWebViewClient;
import com.lorretec.webapp.webkit.ProgramDetailJavascriptInterface;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class VasBrowserActivity extends Activity {
	private BroadcastReceiver mReceiverHomePress;
	protected ImageLoader imageLoader=ImageLoader.getInstance();

	/**
	 * Page script launches activities with REQUEST_CODE. A child that returns RESULT_CODE, as
	 * onBackPressed sets it, makes onActivityResult send a clear key to the page.
	 */
	public static final int REQUEST_CODE = 0x8500;
	public static final int RESULT_CODE = 0x8600;
	public static final String IPAD_USERAGENT = "Mozilla/5.0 (iPad; U; CPU OS 4_3_3 like Mac OS X; zh-cn) "
			+ "AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.2 Mobile/8J2 Safari/6533.18.5";

	private MyWebView mWebView;
	private View mPropmt;
	private LoadingView mLoadingView;
	/**
	 * Supplies the random t value that appendTimeStamp adds to the home URL.
	 */
	private Random mRandom = new Random();
	private String mHomeUrl;
	/**
	 * 128*1024*1024 = 134,217,728 bytes, passed to setAppCacheMaxSize.
	 */
	private static final long APP_CACHE = 128*1024*1024;
	
	/**
	 * Held in fields so the observers stay referenced, because a FileObserver that is garbage
	 * collected stops delivering events.
	 */
	private CacheFileListener cacheListener;
	private CacheFileListener localStorageListener;
	
	/**
	 * Static so that the static reportUrl can show a Toast. It points at the most recently created
	 * instance.
	 */
	private static Context context;
	private ConnectivityManager cm;
	/**
	 * Path appended to the host that getHost extracts, to form the report endpoint.
	 */
	private static final String reportUrl = "/ufresh/address!saveDataByViewForm.action";
	private static final String TAG = "VasBrowserActivity";
	@Override
	@SuppressLint("JavascriptInterface")
	public void onCreate(Bundle savedInstanceState) {
		// 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // requestWindowFeature must run before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context=this;
        setContentView(R.layout.vas_browser_activity);      

		mLoadingView = (LoadingView) findViewById(R.id.loading_layout);
		mWebView = (MyWebView) findViewById(R.id.netitv);
			Intent intent = getIntent();
		
			String url =intent.getStringExtra("url");
			// A null or empty url finishes without registering any receiver, which leaves
			// mReceiverHomePress null for onDestroy.
			if(url!=null&&url.length()>0){

				// Only a .jpg or .png URL takes the image branch. Every other URL is loaded as a
				// web page.
				if(!isPic(url)){
					FrameLayout mFrameLayout=(FrameLayout) findViewById(R.id.webViewFrameLayout);
					mFrameLayout.setVisibility(View.VISIBLE);
					
					// initView installs the clients and settings before init calls loadUrl, so the
					// first load already uses them.
					initView();
					init(url);
					
					getWebView().addJavascriptInterface(new ScanWebJavascriptInterface(this), "scanWebListener");
					// This override routes the bridge's launches through this activity with
					// REQUEST_CODE. It reports true only if startActivityForResult did not throw.
					ProgramDetailJavascriptInterface js =new ProgramDetailJavascriptInterface(getApplicationContext()){
						protected boolean startActivityForResult(Intent intent) {
							boolean result = false;
							try {
			                    VasBrowserActivity.this.startActivityForResult(intent, REQUEST_CODE);
			                    result = true;
			                } catch (Exception e) {
			                    e.printStackTrace();
			                }
			                return result;
			            }	
					};
					  // The same bridge object is registered under two script names, so calls
					  // through either name reach one instance and share its state.
					  getWebView().addJavascriptInterface(js, "galtedex");
					  getWebView().addJavascriptInterface(js, "imagelistner");
				}else{
					// The image branch never calls initView, so the web view keeps its default
					// settings and clients. Only a completed load hides the loading view.
					ImageView mImageView=(ImageView) findViewById(R.id.imageview);
					mImageView.setVisibility(View.VISIBLE);
					imageLoader.displayImage(url, mImageView,new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							
						}
						
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							mLoadingView.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							
						}
					});
				}
				
				//注册广播，监听Home键的广播
		        //声明广播对象
					mReceiverHomePress = new HomeKeyRecevier();
		      //声明Intentfilter过滤器
		        IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		        // One receiver handles both the home key and connectivity changes, so a single
		        // unregister in onDestroy covers both.
		        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		        //注册广播
		        registerReceiver(mReceiverHomePress, mFilter);
		        
		        // The call receiver is registered only on this path, which is why onDestroy
		        // unregisters it together with the home receiver.
		        registerCall();
			}
			else{
				finish();
			}
			
		}

	
	  //广播，监听Home键的广播显示
		class HomeKeyRecevier extends BroadcastReceiver {
	        final String SYSTEM_DIALOG_REASON_KEY = "reason";
	        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
	        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            //判断是否是按了Home键
	            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
	                //获取相关的数据
	                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
	                if (reason != null) {
	                    // Only the home key closes the screen. Recent apps, global actions and a
	                    // missing reason do nothing.
	                    if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
	                       finish();
	                    }
	                    else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
	                    }
	                }
	            }else if(ConnectivityManager.CONNECTIVITY_ACTION.endsWith(action)){
	            	// Re-evaluates the WebView cache mode whenever connectivity changes.
	            	checkNetCacheMode();
	            }
	        }
		}

	private void registerCall() {
		IntentFilter intentFilter = new IntentFilter("com.galtedex.callmanager.showwindow");
		registerReceiver(callBroadcastReceiver, intentFilter);
	}

	private void unRegisterCall() {
		unregisterReceiver(callBroadcastReceiver);
	}

	private BroadcastReceiver callBroadcastReceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("msg");
			Log.i(TAG, "----------msg---------:" + msg);
			String mUrl = mWebView.getUrl();
			String host = getHost(mUrl);
			try {
				Gson gson = new Gson();
				// msg is expected to be JSON for CallInfo. Malformed JSON throws and is only
				// logged by the catch below.
				CallInfo callInfo = gson.fromJson(msg, CallInfo.class);
				if(callInfo != null){
					if(callInfo.getType() != null){
						// Only the "phoneCalling" type triggers a report. Every other type is
						// ignored.
						if(callInfo.getType().equals("phoneCalling")){
							String url = mWebView.getUrl();
							Log.i(TAG, "----------url---------:"+url);
							// The HTTP request runs on a new thread because Android forbids
							// network calls on the main thread. Looper.prepare is there because
							// Toast.makeText in reportUrl needs a thread with a Looper.
							new Thread(new Runnable(){
								@Override
								public void run() {
									Looper.prepare();
									// The report always sends an empty phone value from this path.
									reportUrl(url, "");
								}
								
							}).start();
							
						}
					}
				}
			} catch (Exception e){
				Log.i(TAG, "onReceive gson to string -Exception:" + e);
			}
		}
	};

	private static String getHost(String url) {
		String host = null;
		if(url != null){
			String addr = url;
			if(url.startsWith("http://")){
				Log.i(TAG, "---------startsWith http---------");
				addr = url.substring(7, url.length());
			}
			String[] a = addr.split("/");
			if(a != null && a.length > 1){
				Log.i(TAG, "----------a[0]---------:"+a[0]);
				host = "http://" + a[0];
			}
		}
		Log.i(TAG, "----------host---------:"+host);
		return host;
	}

	public static void reportUrl(String url, String phone) {
		String reportUrl = getHost(url)+VasBrowserActivity.reportUrl;
		String httpUrl = reportUrl+"?url="+url+"&phone="+phone;
		Log.i(TAG, "----------reportUrl url---------:"+httpUrl);
		if(httpUrl!=null && httpUrl.startsWith("http://")){
			HttpGet httpGet = new HttpGet(httpUrl);
			HttpResponse httpResponse;
			try {
				httpResponse = CustomerHttpClient.getHttpClient().execute(httpGet);
				// Consuming the entity releases the connection back to the shared client.
				EntityUtils.consume(httpResponse.getEntity());
				// Only 201 Created counts as success. Any other status shows a Toast containing
				// the code.
				if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED){
					Toast.makeText(context, "地址上报失败："+httpResponse.getStatusLine().getStatusCode(), Toast.LENGTH_SHORT).show();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The match is case-sensitive and covers only these two suffixes, so ".JPG" or ".jpeg" goes to
	 * the web branch.
	 */
	private boolean isPic(String url){
			boolean isflag=false;
			if(url.endsWith(".jpg")||url.endsWith(".png")){
				isflag=true;
			}
			
			return isflag;
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
				LogUtil.v("onActivityResult req:" + requestCode + ", result:"
						+ resultCode + " send return key");
				// Builds a bare KEYCODE_CLEAR up event and dispatches it straight to the web view,
				// so the page sees it as a key press.
				KeyEvent key = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CLEAR);
				key.dispatch(mWebView, null, null);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

		@Override
		protected void onDestroy() {
			// both receivers are registered together in onCreate
			if(mReceiverHomePress!=null) {
		     unregisterReceiver(mReceiverHomePress);
		     unRegisterCall();
			}
			super.onDestroy();
		}

		protected WebView getWebView() {
			return mWebView;
		}
		
		@SuppressLint("NewApi")
		private void initView() {
			mLoadingView.hideNetworkBadPrompt();
			mPropmt = findViewById(R.id.error);
			// Color 0 is fully transparent, so whatever lies behind the web view in the layout
			// shows through.
			mWebView.setBackgroundColor(0);

			// mHandler is passed in so the chrome client can post CACHE_DELETE_LISTENER back to
			// this activity.
			MyWebChromeClient webChromeClient = new MyWebChromeClient(mHandler);
			webChromeClient.setLoadingView(mLoadingView);
			mWebView.setWebChromeClient(webChromeClient);
			MyWebViewClient webViewClient = new MyWebViewClient();
			webViewClient.setLoadingView(mLoadingView);
			webViewClient.setPropmt(mPropmt);
			mWebView.setWebViewClient(webViewClient);

			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			
			// Sets the first cache mode here. Later changes come from connectivity broadcasts.
			checkNetCacheMode();

			
			webSettings.setAppCacheEnabled(true);
			webSettings.setAppCacheMaxSize(APP_CACHE);
			// 启用数据库
			webSettings.setDatabaseEnabled(true);
			webSettings.setDomStorageEnabled(true);
			// 开启渲染优先级
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			mWebView.requestFocus();
		}
		
		private void checkNetCacheMode(){
			// getActiveNetworkInfo returns null when no network exists, which is treated the same
			// as disconnected.
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if(ni != null && ni.isConnected()){
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				Log.d(TAG, "cache mode " + " -LOAD_CACHE_ELSE_NETWORK-");
				// While offline, cached pages are used even when stale, and the network is tried
				// only for items not in the cache.
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		}

		@Override
		public void onBackPressed() {
			// Back walks the page history first and leaves the activity only when no history
			// remains.
			if (mWebView.canGoBack()) {
				LogUtil.d("mWebView.GoBack");
				mWebView.goBack();
			} else {
				LogUtil.d("set result:" + RESULT_CODE);
				// The result is set before super.onBackPressed finishes the activity, so a parent
				// that started this one with REQUEST_CODE sees RESULT_CODE.
				setResult(RESULT_CODE);
				super.onBackPressed();
			}
		}


		protected void init(String url) {
			if (null != url) {
				// The timestamped URL is stored as mHomeUrl and is what actually loads.
				mHomeUrl = appendTimeStamp(url);
				mWebView.loadUrl(mHomeUrl);
			} else {
				finish();
			}
			// Logs null when the url was null and the activity is finishing.
			Log.i(TAG, "url = " + mHomeUrl);
		}

		private String appendTimeStamp(String url) {
			String args = "", newUrl;

			int index = url.lastIndexOf('?');
			if (index >= 0) {
				// Removes any existing t parameter, with its leading '&' or '?', and every
				// remaining '?', so only one t survives.
				args = url.substring(index).replaceAll("[\\&\\?]t=[^\\&\\n]*|\\?",
						"");
				// If the remaining arguments do not start with '&', one is added so they follow
				// the new t parameter correctly.
				if (0 < args.length() && !args.startsWith("&")) {
					args = '&' + args;
				}
				url = url.substring(0, index);
			}
			newUrl = url + "?t=" + mRandom.nextDouble() + args;
			return newUrl;
		}
		/**
		 * True for the four arrows, D-pad center and Enter.
		 */
		private static boolean isDpadKeyCode(int i) {
			if (i != KeyEvent.KEYCODE_DPAD_UP && i != KeyEvent.KEYCODE_DPAD_DOWN
					&& i != KeyEvent.KEYCODE_DPAD_LEFT
					&& i != KeyEvent.KEYCODE_DPAD_RIGHT
					&& i != KeyEvent.KEYCODE_DPAD_CENTER
					&& i != KeyEvent.KEYCODE_ENTER) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			LogUtil.d("VasBrowserActivity", "onKeyDown " + keyCode);
			// On MTK platforms these keys bypass normal dispatch and go to the WebView core.
			// Everywhere else they follow the usual key handling.
			if (isDpadKeyCode(keyCode) && AppStoreApplication.isMTKPlatform()) {
				// D-pad center is rewritten as a new Enter down event. Other keys are forwarded
				// unchanged.
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					KeyEvent kEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_ENTER);
					dispatchUserKey(103,kEvent);
				} else {
					dispatchUserKey(103,event);
				}
				// The key counts as consumed even if dispatchUserKey fails, so it never reaches
				// the default handling.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			LogUtil.d("VasBrowserActivity", "onKeyUp " + keyCode);
			// Mirrors onKeyDown for key releases, passing 104 and an Enter up event for center.
			// The forwarded path falls through to return true.
			if (isDpadKeyCode(keyCode) && AppStoreApplication.isMTKPlatform()) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					KeyEvent kEvent = new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_ENTER);
					dispatchUserKey(104,kEvent);
				} else {
					dispatchUserKey(104,event);
				}
			} else {
				return super.onKeyUp(keyCode, event);
			}
			return true;
		}

		// sends the key message straight to the legacy WebViewCore via reflection
		private void dispatchUserKey(int key, KeyEvent event) {
			try {
				// getDeclaredField does not see inherited fields, so the loop climbs from the web
				// view's own class to WebView itself before the lookup.
				Class<?> webView = mWebView.getClass();
				while (webView != WebView.class) {
					webView = webView.getSuperclass();
				}
				LogUtil.d("VasBrowserActivity", "--------->>>in dispatchUserKey,webView:"
						+ webView);
				Field field = webView.getDeclaredField("mWebViewCore");
				field.setAccessible(true);
				Object mWebViewCore = field.get(mWebView);
				Class<?> webViewCoreCls = Class.forName("android.webkit.WebViewCore");
				// Looks up the private sendMessage(int, Object) and calls it with the given code
				// and event on the core instance held by this web view.
				Method method = webViewCoreCls.getDeclaredMethod("sendMessage",new Class[] { int.class, Object.class });
				method.setAccessible(true);
				method.invoke(mWebViewCore, key, event);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		
		/**
		 * Created during construction on the main thread, so messages are handled on that thread,
		 * where the observers are started.
		 */
		Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case CACHE_DELETE_LISTENER:
					cacheFileDeleteListener();
					break;
				default:
					break;
				}
				// Returning false also lets Handler.handleMessage run, which does nothing by
				// default.
				return false;
			}
		});
		
		public static final int CACHE_DELETE_LISTENER = 1;
		
		/**
		 * Watches the cache directory and its html5LocalStorage subfolder separately, because a
		 * FileObserver does not see events in subdirectories. A deletion in either one ends the
		 * process through CacheFileListener.
		 */
		private void cacheFileDeleteListener(){
			String path = getCacheDir().getAbsolutePath() + "/";
			String path1 = getCacheDir().getAbsolutePath()+"/html5LocalStorage/";
			LogUtil.i(TAG, "cacheFileDeleteListener() path:" + path + ", path1:" + path1);
			cacheListener = new CacheFileListener(path);
			cacheListener.startWatching();
			localStorageListener = new CacheFileListener(path1);
			localStorageListener.startWatching();
			
		}
		
		
		/**
		 * Bound to page script as scanWebListener. It only stores the context it is given and
		 * declares no methods.
		 */
		class ScanWebJavascriptInterface {

			private  Context mContext;
			public ScanWebJavascriptInterface(Context c) {
				mContext =c;
			}
			
		}
}
