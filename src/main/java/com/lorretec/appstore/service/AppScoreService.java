/*
 * Posts one app rating to the report URL on a worker thread and broadcasts the outcome.
 * onStartCommand copies the appid, packagename and score extras into fields, resets the result
 * fields and calls gradeAppScore. That thread sends a form POST, parses the JSON reply into
 * mGrade, mIsFirst, mAvgScore and mScoreCount, then broadcasts them with the package name. These
 * fields are shared between the main thread that resets them and the worker thread that fills and
 * reads them.
 */
package com.lorretec.appstore.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.download.aidl.utils.Tools;

import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* @ClassName: AppScoreService
* @Description: ({评分上报后台服务})
 */
public class AppScoreService extends Service {
	private int mGrade = 0;// 负责判断网络上报是否成功
	private Context mContext;
	private String TAG = "AppScoreService";
	private String mPackagename;
	private String mAppid;
	private String mScore;
	private String mIsFirst;
	private boolean isFinish;
	private double mAvgScore;
	private long mScoreCount;
	private HttpParams httpParameters;

	public AppScoreService() {
		
	}

	/**
	 * Sets the app id and score directly; onStartCommand overwrites both from its intent before
	 * posting.
	 */
	public AppScoreService(Context context, String appid, String score) {
		this.mContext = context;
		this.mAppid = appid;
		this.mScore = score;
		
	}

	/**
	 * Returns null, so the service can only be started, not bound, and all of its input arrives as
	 * intent extras.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a sticky restart, carries nothing to report.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		// The extras are cast to String, so a sender must put them as String values or the cast
		// throws ClassCastException.
		mAppid = (String) intent.getSerializableExtra("appid");
		mPackagename = (String) intent.getSerializableExtra("packagename");
		mScore = (String) intent.getSerializableExtra("score");
		// 每次上报从空的结果开始
		mGrade = 0;
		mIsFirst = null;
		mAvgScore = 0;
		mScoreCount = 0;
		// isFinish must be true before the thread starts, or its while loop would not run and
		// nothing would be posted or broadcast.
		isFinish = true;
		gradeAppScore();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 
	* @Title: gradeAppScore
	* @Description: 开启新的线程上报应用分数
	* @return void:
	 */
	private void gradeAppScore() {
		ILog.e(TAG, "-------finish-----"+isFinish);
		Runnable dbRunnable = new Runnable() {
			@Override
			public void run() {
				// The body clears isFinish at its end, so the loop stops after that pass whatever
				// its outcome.
				while(isFinish){
				    try {
				    	// appid and score go both into the query string here and into the form
				    	// body below.
				    	String addMyappPath = Constant.URLUtil.sAPP_REPORT_APPSCORE + mAppid + "&score=" + mScore;
				        ILog.e(TAG, "Score------" + mScore + "addMyappPath==" + addMyappPath);
				        HttpPost postMethod = new HttpPost(addMyappPath);
				        LinkedList<BasicNameValuePair> paramList = new LinkedList<BasicNameValuePair>();
				        ILog.e(TAG, "----Tools.getMyMac()---" + Tools.getMyMac());
				        paramList.add(new BasicNameValuePair("userId", Tools.getMyMac()));
				        paramList.add(new BasicNameValuePair("appId", mAppid));
				        paramList.add(new BasicNameValuePair("score", mScore));
				        postMethod.setEntity(new UrlEncodedFormEntity(paramList, "utf-8"));

				        httpParameters = new BasicHttpParams();
				        // Both timeouts are 5*1000 = 5000 ms, so a failed connect or a stalled
				        // read gives up after about five seconds and lands in the generic catch.
				        int timeoutConnection = 5*1000;
				        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				        int timeoutSocket = 5*1000;
				        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				        HttpClient client = new DefaultHttpClient(httpParameters);
				        HttpResponse response = client.execute(postMethod);
				        int resCode = response.getStatusLine().getStatusCode();
				        ILog.e(TAG, "!!!!!!!!!!!>>>>>>>>>resCode = " + resCode);
				        // Any other status skips parsing, leaving mGrade at 0 and the other
				        // results at their reset values.
				        if (resCode == 200) {
				            String result = EntityUtils.toString(response.getEntity(), "utf-8");
				            ILog.i(TAG, "result = " + result);
				            JSONObject vResultJson = new JSONObject(result);

				            // Only respseStatus 0 counts as success; a non-numeric value throws
				            // NumberFormatException, which ends the loop with grade left at 0.
				            if (vResultJson != null && Integer.parseInt(vResultJson.getString("respseStatus")) == 0) {
				            	// mGrade is set before the resultObject fields are read, so a
				            	// reply missing one of them still broadcasts grade 1 with whatever
				            	// fields were read before the JSONException.
				            	mGrade = 1;
				                JSONObject vXXPackageJson = vResultJson.getJSONObject("resultObject");
				                mIsFirst =vXXPackageJson.getString("isRepeatScore");
				                mAvgScore =vXXPackageJson.getDouble("avgScore");
				                mScoreCount =vXXPackageJson.getLong("scoreCount");
				                
				            }
				        }
				    } catch (NumberFormatException ex) {
				    	isFinish = false;
				    	ILog.e(TAG, ex.getMessage());
				        ex.printStackTrace();
				    } catch (JSONException e) {
				    	isFinish = false;
				    	ILog.e(TAG, e.getMessage());
				        e.printStackTrace();
				    }
				    catch (Exception e) {
				    	isFinish = false;
				    	ILog.e(TAG, e.getMessage());
				    	e.printStackTrace();
					}
				    // The broadcast goes out on both success and failure; on failure isfirst,
				    // avgScore and scoreCount are null and zero.
				    Intent intent = new Intent();
					intent.setAction("com.lorretec.appstore.appscore.action");
					intent.putExtra("grade", mGrade);// 1成功0失败
					intent.putExtra("isfirst", mIsFirst);// 是否是第一次重复评分
					// avgScore travels as a String, so 4.5 arrives as "4.5" and the reset value as
					// "0.0", while scoreCount stays a long extra.
					intent.putExtra("avgScore", String.valueOf(mAvgScore));// 平均分数
					intent.putExtra("scoreCount", mScoreCount);// 评分个数
					intent.putExtra("AppPackName", mPackagename);// 传入包名
				    sendBroadcast(intent);
					isFinish = false;
				}
			}
			
		};
		// The request runs on its own thread because execute blocks on the network; priority 5
		// equals Thread.NORM_PRIORITY.
		Thread dbThread = new Thread(dbRunnable);
		dbThread.setPriority(5);
		dbThread.start();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
