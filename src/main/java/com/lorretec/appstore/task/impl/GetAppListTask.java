/*
 * Loads an app list for a URL into a GetAppListForAppTypeResponse through
 * OperataAppListForAppType. commit stores the URL under "url" in a single TaskParams and calls the
 * inherited execute. doInBackground takes that URL from params[0] and returns the TaskResult from
 * operateServerData. The task also keeps a weak link to the LongPagerFragment it was created for.
 */
package com.lorretec.appstore.task.impl;

import android.content.Context;
import android.util.Log;

import com.lorretec.appstore.bean.GetAppListForAppTypeResponse;
import com.lorretec.appstore.operatadata.OperataAppListForAppType;
import com.lorretec.appstore.task.BaseTask;
import com.lorretec.appstore.task.TaskParams;
import com.lorretec.appstore.task.TaskPostListener;
import com.lorretec.appstore.task.TaskPreListener;
import com.lorretec.appstore.task.TaskResult;
import com.lorretec.appstore.view.LongPagerFragment;

import java.lang.ref.WeakReference;

public class GetAppListTask extends BaseTask<GetAppListForAppTypeResponse> {

	private static final String LOG_TAG = "GetAppListTask";
	private Context mContext;
	/**
	 * Weak so the task does not keep the fragment alive. get() returns null once the fragment is
	 * collected, so any reader must check for null first.
	 */
	public WeakReference<LongPagerFragment> mParent;
	
	public GetAppListTask(Context cxt,LongPagerFragment parent,String prefix,TaskPreListener<GetAppListForAppTypeResponse> taskPerListener,
			TaskPostListener<GetAppListForAppTypeResponse> taskPostListener, int taskKey) {
		super(cxt, taskPerListener, taskPostListener, taskKey);
		mParent = new WeakReference<LongPagerFragment>(parent);
		mContext=cxt;
	}

	@Override
	protected TaskResult<GetAppListForAppTypeResponse> doInBackground(TaskParams... params) {
		String url=params[0].getString("url");
		Log.i(LOG_TAG, "url = "+url);
		return new OperataAppListForAppType(url,mContext).operateServerData(null, "GET");
	}
	
	public void commit(String url){
		TaskParams params= new TaskParams();
		params.put("url", url);
		this.execute(params);
	}

}
