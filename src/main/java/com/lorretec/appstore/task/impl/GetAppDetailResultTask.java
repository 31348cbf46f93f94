/*
 * Fetches an app's detail data for a URL. commit packs the URL into a TaskParams and hands it to
 * the inherited execute. doInBackground reads the URL back and returns, as a TaskResult of
 * GetAppInfoResponse, whatever OperataAppDetailList's operateServerData produces.
 */
package com.lorretec.appstore.task.impl;

import android.content.Context;
import android.util.Log;

import com.lorretec.appstore.bean.GetAppInfoResponse;
import com.lorretec.appstore.operatadata.OperataAppDetailList;
import com.lorretec.appstore.task.BaseTask;
import com.lorretec.appstore.task.TaskParams;
import com.lorretec.appstore.task.TaskPostListener;
import com.lorretec.appstore.task.TaskPreListener;
import com.lorretec.appstore.task.TaskResult;

public class GetAppDetailResultTask extends BaseTask<GetAppInfoResponse>{
	private Context mContext;

	private static final String LOG_TAG = "GetAppDetailResultTask";
	
	public GetAppDetailResultTask(Context cxt,
			TaskPreListener<GetAppInfoResponse> taskPerListener,
			TaskPostListener<GetAppInfoResponse> taskPostListener, int taskKey) {
		super(cxt, taskPerListener, taskPostListener, taskKey);
		// Kept so that doInBackground can pass the context to OperataAppDetailList.
		mContext=cxt;
	}

	@Override
	protected TaskResult<GetAppInfoResponse> doInBackground(TaskParams... params) {
		// Only params[0] is read. commit always supplies exactly one TaskParams with the "url" key
		// filled in.
		String url=params[0].getString("url");
		Log.i(LOG_TAG, "url = "+url);
		return new OperataAppDetailList(url,mContext).operateServerData(null, "GET");
	}

	public void commit(String url){
		TaskParams params= new TaskParams();
		params.put("url", url);
		this.execute(params);
	}
}
