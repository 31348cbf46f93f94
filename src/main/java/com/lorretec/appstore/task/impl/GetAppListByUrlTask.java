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

/**
 * Same request as GetAppListTask without the fragment reference or prefix argument.
 */
public class GetAppListByUrlTask extends BaseTask<GetAppListForAppTypeResponse> {

	/**
	 * Logs under the same tag as GetAppListTask, so their entries cannot be told apart by tag.
	 */
	private static final String LOG_TAG = "GetAppListTask";
	private Context mContext;
	
	public GetAppListByUrlTask(Context cxt,TaskPreListener<GetAppListForAppTypeResponse> taskPerListener,
			TaskPostListener<GetAppListForAppTypeResponse> taskPostListener, int taskKey) {
		super(cxt, taskPerListener, taskPostListener, taskKey);
		mContext=cxt;
	}

	@Override
	protected TaskResult<GetAppListForAppTypeResponse> doInBackground(TaskParams... params) {
		// Reads only params[0] under "url"; commit is the way to fill it.
		String url=params[0].getString("url");
		Log.i(LOG_TAG, "url = "+url);
		return new OperataAppListForAppType(url,mContext).operateServerData(null, "GET");
	}
	
	/**
	 * Builds the single params entry and starts the task; one execute per instance.
	 */
	public void commit(String url){
		TaskParams params= new TaskParams();
		params.put("url", url);
		this.execute(params);
	}

}
