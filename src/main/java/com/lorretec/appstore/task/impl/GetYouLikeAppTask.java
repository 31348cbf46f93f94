/*
 * Fetches a recommended-for-you app list, reusing GetAppListForAppTypeResponse as its result type.
 * commit stores the URL under "url" in one TaskParams and calls the inherited execute.
 * doInBackground reads params[0] and returns the TaskResult from OperataAppListForYouLike, which
 * is given the URL and the stored context. null and "GET" are passed to its operateServerData.
 */
package com.lorretec.appstore.task.impl;

import android.content.Context;
import android.util.Log;

import com.lorretec.appstore.bean.GetAppListForAppTypeResponse;
import com.lorretec.appstore.operatadata.OperataAppListForYouLike;
import com.lorretec.appstore.task.BaseTask;
import com.lorretec.appstore.task.TaskParams;
import com.lorretec.appstore.task.TaskPostListener;
import com.lorretec.appstore.task.TaskPreListener;
import com.lorretec.appstore.task.TaskResult;
import com.lorretec.appstore.view.LongPagerFragment;

import java.lang.ref.WeakReference;

/***
 * 获取猜你喜欢 应用列表
 */
public class GetYouLikeAppTask  extends BaseTask<GetAppListForAppTypeResponse>  {
	private Context mContext;
	public WeakReference<LongPagerFragment> mParent;
	private static final String LOG_TAG = "GetAppListTask";

	public GetYouLikeAppTask(Context context, TaskPreListener<GetAppListForAppTypeResponse> taskPerListener,
			TaskPostListener<GetAppListForAppTypeResponse> taskPostListener,
			int taskKey) {
		super(context, taskPerListener, taskPostListener, taskKey);
		mContext=context;
	}
	
	@Override
	protected TaskResult<GetAppListForAppTypeResponse> doInBackground(
			TaskParams... params) {
		// Only the first TaskParams is read. commit always passes exactly one, holding "url".
		String url=params[0].getString("url");
		Log.i(LOG_TAG, "TaskResult url = "+url);
		return new OperataAppListForYouLike(url,mContext).operateServerData(null, "GET");
	}
	
	public void commit(String url){
		TaskParams params= new TaskParams();
		params.put("url", url);
		this.execute(params);
	}

}
