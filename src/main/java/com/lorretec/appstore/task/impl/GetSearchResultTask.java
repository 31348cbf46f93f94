/*
 * Runs a search against a URL and yields a GetSearchResponse. commit wraps the URL in one
 * TaskParams under "url" and calls the inherited execute. doInBackground reads the URL from
 * params[0] and returns the TaskResult of a "GET" through OperataSearchResult, which also receives
 * the stored context. The ListFragment that started the search is held only weakly.
 */
package com.lorretec.appstore.task.impl;

import android.content.Context;
import android.util.Log;

import com.lorretec.appstore.bean.GetSearchResponse;
import com.lorretec.appstore.operatadata.OperataSearchResult;
import com.lorretec.appstore.task.BaseTask;
import com.lorretec.appstore.task.TaskParams;
import com.lorretec.appstore.task.TaskPostListener;
import com.lorretec.appstore.task.TaskPreListener;
import com.lorretec.appstore.task.TaskResult;
import com.lorretec.appstore.view.ListFragment;

import java.lang.ref.WeakReference;

public class GetSearchResultTask extends BaseTask<GetSearchResponse>{
	private Context mContext;
	/**
	 * get() returns null once the fragment has been garbage-collected, so check the result before
	 * using it.
	 */
	public WeakReference<ListFragment> mParent;
	private static final String LOG_TAG = "GetSearchResultTask";
	
	public GetSearchResultTask(Context cxt,ListFragment parent,
			TaskPreListener<GetSearchResponse> taskPerListener,
			TaskPostListener<GetSearchResponse> taskPostListener, int taskKey) {
		super(cxt, taskPerListener, taskPostListener, taskKey);
		mContext=cxt;
		mParent = new WeakReference<ListFragment>(parent);
	}
	

	@Override
	protected TaskResult<GetSearchResponse> doInBackground(TaskParams... params) {
		String url=params[0].getString("url");
		Log.i(LOG_TAG, "url = "+url);
		return new OperataSearchResult(url,mContext).operateServerData(null, "GET");
	}

	
	public void commit(String url){
		TaskParams params= new TaskParams();
		params.put("url", url);
		this.execute(params);
	}

}
