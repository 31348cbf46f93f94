/*
 * Fetches upgrade information for one package over HTTP with Volley and delivers it through
 * IUpgradeInfoListener. Callers get an instance with getInstance, set the server path and package,
 * then call excuteRequestGradeData; destory stops the queue when done.
 */
package com.galtedex.ParseJson;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galtedex.GaltedexUpgradeInterf.IUpgradeInfoListener;

/**
 * 升级网络需求类
 * 输入：requestPackage请求的包名
 * 输出：通过回调接口返回
 */
public class UpgradeRequestData{
	
	private static final String TAG = "GaltedexUpgradeRequestData";
	
	private RequestQueue mQueue = null;
	
	/**
	 * Static because the private constructor reads it to build the queue, so getInstance must
	 * assign it before constructing.
	 */
	private static Context mContext = null;
	
	private static UpgradeRequestData upgradeRequestData = null;
	
	//请求的包名
	private String requestPackage = null;
	
	private String serverPath = null;
	
	private UpgradeRequestData(){
		mQueue = Volley.newRequestQueue(mContext);
	}
	
	/**
	 * Each call builds a new instance with its own request queue and replaces the stored one, so
	 * an earlier instance keeps its queue until destory is called on it.
	 */
	public static  UpgradeRequestData  getInstance(Context context){
		mContext = context;
		upgradeRequestData = new UpgradeRequestData();
		return upgradeRequestData;
	}
	
	public void  setServerPath(String serverPath){
		this.serverPath = serverPath;
	}
	
	public void  setRequestGradePackage(String packageName){
		this.requestPackage = packageName;
	}
	/**
	 * 执行请求更新数据的方法，通过回调接口返回升级信息
	 * @param upgradeInfoListener
	 */
	public void excuteRequestGradeData(final IUpgradeInfoListener upgradeInfoListener){
		// Plain concatenation: serverPath "/up/" and package "a.b" give "/up/a.b"; an unset field
		// becomes the text "null".
		String requestPath = serverPath+requestPackage;
		Log.v(TAG, "---------------->requestPath="+requestPath);
		final Request<?> returnReportRequest = new MyGsonRequest<UpgradeInfo>(Request.Method.GET, requestPath,
				UpgradeInfo.class,null,
				new Response.Listener<UpgradeInfo>() {
					@Override
					public void onResponse(Request<?> request, UpgradeInfo response) {
						//返回数据格式异常处理
						if (response==null||response.getChannels()==null||response.getChannels().size()==0) {
							
						}else{
							
							// Reached only when the reply has at least one channel; replies with
							// no channels are dropped without calling the listener.
							if(upgradeInfoListener!=null){
								upgradeInfoListener.getUpgradeInfo(response);
							}
							Log.v(TAG, response.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(Object request, VolleyError error) {
						//返回错误
						Log.v(TAG, "---------->Response.Error:"+error.getMessage());
						// On a network or parse error the listener gets null, unlike the
						// empty-channel case, which calls nothing.
						if(upgradeInfoListener!=null){
							upgradeInfoListener.getUpgradeInfo(null);
						}
					}
		});
		// 设置超时时间、重试次数
		returnReportRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
				1, 0.0f));
		// Caching is off so every check reaches the server; the policy above allows a 3000 ms
		// timeout, one retry and no backoff growth.
		returnReportRequest.setShouldCache(false);
		mQueue.add(returnReportRequest);
		
	}
	
	public void destory(){
		Log.v(TAG, "------------>mQueue.stop()");
		mQueue.stop();
	}
	
}
