/*
 * Process-wide holder for the view callback of a refresh, kept through a WeakReference.
 */
package com.galtedex.download.tools;

import com.galtedex.download.inteface.INotifyViewUdateCallBack;

import java.lang.ref.WeakReference;

/**
 * Holds the view callback of a refresh weakly, so a closed view is not kept alive.
 */
public class IntefaceHelper {
	private WeakReference<INotifyViewUdateCallBack> mNotifyUpdateViewCallBack;

	public static IntefaceHelper getInstance() {
		return IntefaceHelperHolder.instance;
	}

	private final static class IntefaceHelperHolder {
		private static final IntefaceHelper instance = new IntefaceHelper();
	}

	/**
	 * Passing null clears the holder, after which the getter returns null.
	 */
	public void setNotifyUpdateViewCallBack(INotifyViewUdateCallBack callBack) {
		mNotifyUpdateViewCallBack = callBack == null ? null
				: new WeakReference<INotifyViewUdateCallBack>(callBack);
	}

	/**
	 * Callers must check both the returned reference for null and its get() result, which turns
	 * null once the view has been collected.
	 */
	public WeakReference<INotifyViewUdateCallBack> getNotifyUpdateViewCallBack() {
		return mNotifyUpdateViewCallBack;
	}
}
