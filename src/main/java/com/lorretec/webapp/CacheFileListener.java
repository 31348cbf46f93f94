/*
 * Watches one directory and ends the whole app process as soon as it reports a DELETE event. Other
 * events are only logged or ignored.
 */
package com.lorretec.webapp;

import android.os.FileObserver;

import com.lorretec.webapp.utils.LogUtil;

public class CacheFileListener extends FileObserver{

	public CacheFileListener(String path) {
		super(path);
	}

	@Override
	public void onEvent(int event, String path) {
		switch (event) {
        case FileObserver.DELETE://删除文件
        	LogUtil.d("DELETE", "DELETE path:" + path);
        	try {
				// killProcess on this process's own pid ends the process at once, so the break
				// below is reached only if the call returns or throws.
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception e) {
				e.printStackTrace();
			}
            break;
        case FileObserver.ALL_EVENTS://所有事件
        	LogUtil.d("all", "path:" + path);
        	break;
            default:
            	break;
		}
	}

}
