/*
 * Loads the app type list for a URL into a GetAppTypeListResponse. commit puts the URL under "url"
 * in one TaskParams and calls the inherited execute. doInBackground reads the same key from
 * params[0], logs it and returns the result of OperataAppTypeList's operateServerData. No context
 * is stored, since OperataAppTypeList is built from the URL alone.
 */
package com.lorretec.appstore.task.impl;

import android.content.Context;
import android.util.Log;

import com.lorretec.appstore.bean.GetAppTypeListResponse;
import com.lorretec.appstore.operatadata.OperataAppTypeList;
import com.lorretec.appstore.task.BaseTask;
import com.lorretec.appstore.task.TaskParams;
import com.lorretec.appstore.task.TaskPostListener;
import com.lorretec.appstore.task.TaskPreListener;
import com.lorretec.appstore.task.TaskResult;

public class GetAppTypeListTask extends BaseTask<GetAppTypeListResponse> {

	private static final String LOG_TAG = "GetAppTypeListTask";
	
	public GetAppTypeListTask(Context cxt,
			TaskPreListener<GetAppTypeListResponse> taskPerListener,
			TaskPostListener<GetAppTypeListResponse> taskPostListener, int taskKey) {
		super(cxt, taskPerListener, taskPostListener, taskKey);
	}

	@Override
	protected TaskResult<GetAppTypeListResponse> doInBackground(
			TaskParams... params) {
		String url=params[0].getString("url");
		Log.i(LOG_TAG, "url = "+url);
		// null and "GET" go straight to operateServerData, and its TaskResult is returned as it
		// is.
		return new OperataAppTypeList(url).operateServerData(null, "GET");
	}

	public void commit(String url){
		TaskParams params= new TaskParams();
		params.put("url", url);
		this.execute(params);
	}
	
}
