// Stand-in for com.galtedex.agent.AgentBroadcast, the data-collection agent SDK (not available),
// which passes the app's heartbeat and events to the device's agent. There is no agent here:
// nothing is sent, events only go to the log.
package com.galtedex.agent;

import android.content.Context;
import android.util.Log;

import com.galtedex.agent.entity.EventInfo;
import com.galtedex.agent.entity.HeartBeatInfo;

public class AgentBroadcast {
	private static final String TAG = "AgentBroadcast";
	private static AgentBroadcast sInstance;

	/**
	 * A page that reports to the agent.
	 */
	public interface ActivityWatcher {
	}

	public static synchronized AgentBroadcast getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AgentBroadcast();
		}
		return sInstance;
	}

	public void registerReceiver(ActivityWatcher watcher) {
	}

	public void unregisterReceiver(ActivityWatcher watcher) {
	}

	public void setAppActivity(boolean isAppActivity) {
	}

	public void setHeartBeatInfo(HeartBeatInfo info) {
	}

	public void sendEventInfo(EventInfo info) {
		Log.i(TAG, "event " + info.eventCode + " " + info.eventName + " (not sent, no agent)");
	}
}
