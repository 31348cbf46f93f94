/*
 * Fetches the recommendation panel list for a URL as a GetAppRecommendPanelListResponse. commit
 * stores the URL under "url" in one TaskParams and calls the inherited execute. doInBackground
 * reads params[0], logs the URL and returns the TaskResult from OperataRecommendList's
 * operateServerData. The context goes only to the base class, because OperataRecommendList is
 * built from the URL alone.
 */
package com.lorretec.appstore.task.impl;

import android.content.Context;
import android.util.Log;

import com.lorretec.appstore.bean.GetAppRecommendPanelListResponse;
import com.lorretec.appstore.operatadata.OperataRecommendList;
import com.lorretec.appstore.task.BaseTask;
import com.lorretec.appstore.task.TaskParams;
import com.lorretec.appstore.task.TaskPostListener;
import com.lorretec.appstore.task.TaskPreListener;
import com.lorretec.appstore.task.TaskResult;

public class GetRecommendResultTask extends BaseTask<GetAppRecommendPanelListResponse> {

	private static final String LOG_TAG = "GetRecommendResultTask";
	
	public GetRecommendResultTask(Context cxt,
			TaskPreListener<GetAppRecommendPanelListResponse> taskPerListener,
			TaskPostListener<GetAppRecommendPanelListResponse> taskPostListener,
			int taskKey) {
		super(cxt, taskPerListener, taskPostListener, taskKey);
	}

	@Override
	protected TaskResult<GetAppRecommendPanelListResponse> doInBackground(TaskParams... params) {
		String url=params[0].getString("url");
		Log.i(LOG_TAG, "url = "+url);
		return new OperataRecommendList(url).operateServerData(null, "GET");
	}

	public void commit(String url){
		TaskParams params= new TaskParams();
		params.put("url", url);
		this.execute(params);
	}
}
