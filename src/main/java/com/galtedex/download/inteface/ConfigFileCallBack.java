/*
 * Single-method callback carrying one boolean result.
 */
package com.galtedex.download.inteface;

/**
 * ConfigManager's result: isUpdate is true when a new logo config and its images were stored.
 */
public interface ConfigFileCallBack {
	void onConfigFileResponse(boolean isUpdate);
}
