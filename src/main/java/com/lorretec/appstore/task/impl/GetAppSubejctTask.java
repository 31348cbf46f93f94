/*
 * Fetches subject data for an app. commit wraps the URL in a TaskParams under "url" and calls the
 * inherited execute. doInBackground reads the URL back and returns the GetAppSubjectResponse
 * TaskResult that OperataAppSubjectForAppInfo builds from a "GET" call.
 */
package com.lorretec.appstore.task.impl;

import android.content.Context;
import android.util.Log;

import com.lorretec.appstore.bean.GetAppSubjectResponse;
import com.lorretec.appstore.operatadata.OperataAppSubjectForAppInfo;
import com.lorretec.appstore.task.BaseTask;
import com.lorretec.appstore.task.TaskParams;
import com.lorretec.appstore.task.TaskPostListener;
import com.lorretec.appstore.task.TaskPreListener;
import com.lorretec.appstore.task.TaskResult;

public class GetAppSubejctTask extends BaseTask<GetAppSubjectResponse>{
	private Context mContext;

	private static final String LOG_TAG = "GetAppDetailResultTask";
	
	public GetAppSubejctTask(Context cxt,
			TaskPreListener<GetAppSubjectResponse> taskPerListener,
			TaskPostListener<GetAppSubjectResponse> taskPostListener, int taskKey) {
		super(cxt, taskPerListener, taskPostListener, taskKey);
		mContext=cxt;
	}

	@Override
	protected TaskResult<GetAppSubjectResponse> doInBackground(TaskParams... params) {
		// Only the first TaskParams is read. commit always supplies exactly one, but an empty
		// params array would throw ArrayIndexOutOfBoundsException here.
		String url=params[0].getString("url");
		Log.i(LOG_TAG, "url = "+url);
		return new OperataAppSubjectForAppInfo(url,mContext).operateServerData(null, "GET");
	}
	
	public void commit(String url){
		TaskParams params= new TaskParams();
		params.put("url", url);
		this.execute(params);
	}
}
