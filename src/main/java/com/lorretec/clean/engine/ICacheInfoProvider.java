package com.lorretec.clean.engine;

import com.lorretec.clean.model.CacheInfo;

import java.util.Vector;

/**
 * 缓存信息接口
 */
public interface ICacheInfoProvider {
	
	/**
	 * 在当前为空的cache值
	 */
	static final String EMPTY_CACHE_VALUE = "0B";
	
	/**
	 * remote action
	 */
	static final String REMOTE_SERVICE_ACTION = "com.galtedex.optimize.IOptimizeOneKeyService.REMOTE_SERVICE";
	

	
	/**
	 * 清除所有缓存
	 */
	void clearAllAppCache();
	
	/**
	 * 获取存在缓存的应用软件数量
	 * @return int  存在缓存的软件数量
	 */
	int getHasCacheAppCount();
	
	
	/**
	 * 获取所有软件存在的总的缓存大小
	 * @return String
	 */
	String getAllAppCacheSize(boolean isSuitable);

	
	/**
	 * 初始所有应用软件的缓存信息包括应用的包名，软件名称，软件图标和软件缓存大小
	 * @param listener 缓存信息提供接口
	 */
	void initAllAppCacheInfo(IInitCacheInfoListener listener);
	
	
	/**
	 * 返回所有应用软件的缓存信息
	 * @return Vector<CacheInfo> 缓存信息集合类
	 */
	Vector<CacheInfo> getAllAppCacheInfo();
	
}
