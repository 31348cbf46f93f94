/*
 * AsyncTask base that tags its work with a task key. The pre-listener can veto a task before it
 * runs, and the post-listener receives the result. As an Observer of TaskObserver, the task
 * cancels itself when its key is broadcast.
 */
package com.lorretec.appstore.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Observable;
import java.util.Observer;

/**
 *
 * @ClassName: BaseTask
 * @Description: 任务基类
 * @param <T>
 */
public abstract class BaseTask<T> extends AsyncTask<TaskParams, Object, TaskResult<T>> implements Observer {

    protected int mTaskKey = -1;

    protected Context mContext = null;

    protected TaskPreListener<T> mTaskPreListener = null;

    protected TaskPostListener<T> mTaskPostListener = null;

    public BaseTask(Context context, TaskPreListener<T> taskPerListener, TaskPostListener<T> taskPostListener, int taskKey) {

        this.mContext = context;

        this.mTaskPreListener = taskPerListener;

        this.mTaskPostListener = taskPostListener;

        this.mTaskKey = taskKey;
    }

    /*
     * 当 doInBackground(Params...) job 调用之前，该回调在 UI 线程中被调用，这通常用于设置 task 的进度条
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mTaskPreListener != null) {
            //当前任务开始
            if (!mTaskPreListener.preExecute(this, mTaskKey)) {
                // A false return cancels without interrupting; AsyncTask then calls onCancelled
                // instead of onPostExecute, so the post-listener is not told.
                cancel(false);
            }
        }

    }

    @Override
    protected void onPostExecute(TaskResult<T> result) {
        super.onPostExecute(result);
        if (mTaskPostListener != null) {
            //此处接收到数据回调
            if (result != null) {
                result.setTaskKey(mTaskKey);
            }

            // The listener is called even with a null result, which then carries no task key.
            mTaskPostListener.onResult(result);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a RUNNING task with a matching key is cancelled, with interrupt; pending or
        // finished tasks ignore the notice.
        if ((mTaskKey == (Integer) data)
                && getStatus() == Status.RUNNING) {
            //当前是执行任务
            cancel(true);
        }
    }

}
