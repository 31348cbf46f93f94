/*
 * Callback that receives one TabInfo per call.
 */
package com.galtedex.download.inteface;

import com.galtedex.download.model.TabInfo;

/**
 * The view side of a refresh: RefreshTask hands it each changed tab, one after another.
 */
public interface INotifyViewUdateCallBack {
	void beginUpdate(TabInfo tabInfo);
}
