/*
 * Fetches the list of apps that have updates for a URL, as a GetUpdateAppListResponse. commit puts
 * the URL under "url" in one TaskParams and calls the inherited execute. doInBackground reads
 * params[0], logs the URL and returns what OperataUpdateAppList gives back from operateServerData
 * with null and "GET". That OperataUpdateAppList is built with the URL and the stored context.
 */
package com.lorretec.appstore.task.impl;

import android.content.Context;
import android.util.Log;

import com.lorretec.appstore.bean.GetUpdateAppListResponse;
import com.lorretec.appstore.operatadata.OperataUpdateAppList;
import com.lorretec.appstore.task.BaseTask;
import com.lorretec.appstore.task.TaskParams;
import com.lorretec.appstore.task.TaskPostListener;
import com.lorretec.appstore.task.TaskPreListener;
import com.lorretec.appstore.task.TaskResult;

public class GetUpdateAppListTask extends BaseTask<GetUpdateAppListResponse> {

	private static final String LOG_TAG = "GetAppListTask";
	private Context mContext;
	
	public GetUpdateAppListTask(Context cxt,TaskPreListener<GetUpdateAppListResponse> taskPerListener,
			TaskPostListener<GetUpdateAppListResponse> taskPostListener, int taskKey) {
		super(cxt, taskPerListener, taskPostListener, taskKey);
		// Kept separately because doInBackground needs it to build OperataUpdateAppList.
		mContext=cxt;
	}

	@Override
	protected TaskResult<GetUpdateAppListResponse> doInBackground(TaskParams... params) {
		String url=params[0].getString("url");
		Log.i(LOG_TAG, "url = "+url);
		return new OperataUpdateAppList(url,mContext).operateServerData(null, "GET");
	}
	
	public void commit(String url){
		TaskParams params= new TaskParams();
		params.put("url", url);
		this.execute(params);
	}

}
