package com.lorretec.clean.engine;

/**
 * 初始化缓存信息,监听接口
 */
public interface IInitCacheInfoListener {
	
	/**
	 * 获取当前应用软件的缓存信息结束时调用
	 * @param succeeded
	 */
	void onGetStatsCompleted(boolean succeeded);
}
