/*
 * Fragment counterpart of the task base activity. On create it takes the AgentBroadcast singleton
 * from the application context. On resume it publishes a heartbeat and marks the app active; on
 * pause it clears the flag, with page statistics reported in both calls. On destroy it unregisters
 * from the broadcast and can remove the host from the application's activity list. getActivity()
 * is dereferenced in onCreate and on every resume, so these calls must happen while the fragment
 * is attached.
 */
package com.lorretec.appstore.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.task.BaseTask;
import com.lorretec.appstore.task.TaskPostListener;
import com.lorretec.appstore.task.TaskPreListener;
import com.lorretec.appstore.task.TaskResult;
import com.baidu.mobstat.StatService;
import com.galtedex.agent.AgentBroadcast;
import com.galtedex.agent.entity.HeartBeatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/** 必须要接入AgentBroadcast，所有的都要从这个类访问 */
public class BaseTaskFragment extends Fragment implements AgentBroadcast.ActivityWatcher {

    public AgentBroadcast mAgentBroadcast;

    /**
     * Public slot with accessors; this class stores it but never reads it.
     */
    public ImageView objectView;

    private Context mContext = null;

    public ImageView getObjectView() {
        return objectView;
    }

    public void setObjectView(ImageView objectView) {
        this.objectView = objectView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mAgentBroadcast = AgentBroadcast.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        initAgentBroadcast();
        mAgentBroadcast.setAppActivity(true);
        // 消耗页面统计用友盟
        MobclickAgent.onResume(mContext);
        // 消耗页面统计用百度
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAgentBroadcast.setAppActivity(false);
        MobclickAgent.onPause(mContext);
        StatService.onPause(this);
    }

    private void initAgentBroadcast() {
        HeartBeatInfo agentInfo = new HeartBeatInfo();
        agentInfo.statusCode = "40";
        agentInfo.statusName = getClass().getName();
        agentInfo.playUrl = null;
        agentInfo.netSpeed = "0";
        agentInfo.className = this.getClass().getName();
        // The package name comes from the host activity, while the class names are those of the
        // fragment subclass.
        agentInfo.packageName = getActivity().getPackageName();
        mAgentBroadcast.setHeartBeatInfo(agentInfo);
        Log.i("BaseActivity", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host is removed from the list only when it is finishing, so a fragment destroyed
        // while its activity lives on leaves the entry in place.
        if (getActivity() != null && getActivity().isFinishing()) {
            AppStoreApplication.getInstance().mActivityList.remove(mContext);
        }
        if (mAgentBroadcast != null) {
            mAgentBroadcast.unregisterReceiver(this);
        }
    }

    protected void taskFailed() {
    }

    protected class TaskListener<T> implements TaskPostListener<T>,
            TaskPreListener<T> {
        @SuppressLint("UseSparseArrays")
        protected HashMap<Integer, BaseTask<T>> taskMap = new HashMap<Integer, BaseTask<T>>();

        @Override
        public boolean preExecute(BaseTask<T> task, Integer taskKey) {
            boolean result = false;
            // Same rule as the activity version: a key whose task is RUNNING is refused and
            // returns false. Otherwise the task goes to the global observer and replaces the
            // stored one.
            BaseTask<T> taskInMap = taskMap.get(taskKey);
            if (taskInMap == null
                    || taskInMap.getStatus() != AsyncTask.Status.RUNNING) {
                AppStoreApplication.mTaskObserver.addObserver(task);
                taskMap.put(taskKey, task);
                result = true;
            }
            return result;
        }

        @Override
        public void onResult(TaskResult<T> result) {
            switch (result.getResultCode()) {
                case -1: // failed
                    taskFailed();
                    break;
                default:
                    break;
            }
        }

        /**
         * The owner must call this to cancel all keyed tasks, because the fragment's own onDestroy
         * does not.
         */
        public void onDestroy() {
            if (taskMap != null && !taskMap.isEmpty()) {
                for (Integer taskKey : taskMap.keySet()) {
                    AppStoreApplication.mTaskObserver.cancelTask(taskKey);
                }
            }

        }

    }

}
