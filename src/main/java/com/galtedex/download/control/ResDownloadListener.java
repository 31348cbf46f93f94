/*
 * Base listener for finished portal downloads; processEvent only writes a debug line, so a
 * subclass adds the real handling.
 */
package com.galtedex.download.control;

import com.galtedex.download.model.ResDownloadEvent;
import com.galtedex.download.tools.ILog;

/**
 * Told when a portal download has put new data in place; callers override processEvent and call
 * super, which logs the event.
 */
public class ResDownloadListener {
	private static final String TAG = "ResDownloadListener";

	/**
	 * A null event is logged as "process event : null" rather than throwing.
	 */
	public void processEvent(ResDownloadEvent event) {
		ILog.d(TAG, "process event : " + (event == null ? null : event.data));
	}
}
