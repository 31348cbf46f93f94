/*
 * Gathers per-app size figures for every installed package and clears app caches, both through
 * hidden PackageManager methods called by reflection. initAllAppCacheInfo makes a CacheInfo per
 * package and issues one size query each. Observer callbacks fill in formatted sizes, add
 * successful entries to mCacheInfos and positive cache sizes to mCacheSize, and count themselves
 * in mStatsDone so the listener learns when all have reported. The getters and clearAllAppCache
 * read those two vectors, so they reflect data only after the listener fires with true.
 */
package com.lorretec.clean.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.Log;

import com.lorretec.clean.model.CacheInfo;
import com.lorretec.clean.utils.Reflection;
import com.lorretec.clean.utils.TextFormater;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 获取缓存信息的提供类，获取当前手机中应用软件的缓存大小
 */
public class CacheInfoProvider  implements ICacheInfoProvider{
	
	private static final String TAG = "CacheInfoProvider";

	
	private Context mContext=null;
	
	
	/**
	 * Positive cache sizes in bytes, one per successful package, summed by getAllAppCacheSize.
	 */
	private Vector<Long> mCacheSize = null;
	
	
	/**
	 * One entry per package whose size query succeeded, including apps with no cache.
	 */
	private Vector<CacheInfo> mCacheInfos = null;
	
	private PackageManager mPackageManager = null;
	
	private final AtomicInteger mStatsDone = new AtomicInteger();
	
	/**
	 * 构造函数,获取缓存信息提供类
	 */
	public CacheInfoProvider(Context context){
		this.mContext = context;
		mCacheSize = new Vector<Long>();
		mCacheInfos = new Vector<CacheInfo>();
		mPackageManager = mContext.getPackageManager();
	}
	
	

	@Override
	public void clearAllAppCache() {
		CacheInfo cacheInfo = null;
		int size = mCacheInfos.size();
		for (int i = 0; i < size; i++) {
			cacheInfo= mCacheInfos.get(i);
			// The test compares formatted text, so only entries whose stored size text equals
			// EMPTY_CACHE_VALUE are skipped.
			if(EMPTY_CACHE_VALUE.equals(cacheInfo.getCacheSize())){
				continue;
			}
			String packageName = cacheInfo.getPackageName();
			/*
			 * 调用hide方法
			 */
			if(packageName!=null){
		        try {
		        	Log.i(TAG, "clearAllAppCache -----> packageName :" + packageName);
		        	ClearCacheObserver observer = new ClearCacheObserver();
		        	// The outcome goes only to ClearCacheObserver, which logs it; a failure for
		        	// one package is printed and the loop continues.
		        	Method method = mPackageManager.getClass().getMethod("deleteApplicationCacheFiles", String.class, IPackageDataObserver.class);
		        	method.invoke(mPackageManager, packageName, observer);
		        }  catch (NoSuchMethodException ex) {    
		            ex.printStackTrace();    
		        } catch (IllegalArgumentException e) {  
		            e.printStackTrace(); } catch(IllegalAccessException ie){  
		            ie.printStackTrace();      
		        } catch (InvocationTargetException e) {  
		            e.printStackTrace(); } 
			}	
		}
	}	
	
	
	class ClearCacheObserver	extends android.content.pm.IPackageDataObserver.Stub{
		public void onRemoveCompleted(final String packageName, final boolean succeeded) throws RemoteException {  
			if (succeeded) {  
				Log.i(TAG, "Clear application " + packageName + " cache files succeeded");  
			} else {  
				Log.e(TAG, "Clear application " + packageName + " cache files failed!!!");  
            }  
		}  
	}


	@Override
	public int getHasCacheAppCount() {
		int count =0;
		CacheInfo cacheInfo = null;
		int size = mCacheInfos.size();
		for (int i = 0; i < size; i++) {
			cacheInfo= mCacheInfos.get(i);
			// Uses the same text test as clearAllAppCache, so the count matches the apps it would
			// clear.
			if(EMPTY_CACHE_VALUE.equals(cacheInfo.getCacheSize())){
				continue;
			}
			++count;
		}
		return count;
	}

	@Override
	public String getAllAppCacheSize(boolean isSuitable) {
		long cacheSize = 0;
		long len = 0;
		int size = mCacheSize.size();
		for (int i = 0; i < size; i++) {
			len = mCacheSize.get(i);
			cacheSize = cacheSize + len;
		}
		// Sizes 1024 and 2048 give 3072, returned as "3072" when isSuitable is false.
		return isSuitable ? TextFormater.dataSizeFormat(cacheSize) : String.valueOf(cacheSize);
	}

	/**
	 * Results arrive asynchronously through observer callbacks. The listener fires with true only
	 * when the last of the packages' callbacks to arrive succeeds.
	 */
	@Override
	public void initAllAppCacheInfo(IInitCacheInfoListener listener) {
		// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept.
		List<PackageInfo> packageInfos = mPackageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		int size = packageInfos.size();
		// Reset before the first query, because callbacks may arrive while the loop is still
		// running.
		mStatsDone.set(0);
		for (int i = 0; i < size; i++) {
			CacheInfo cacheInfo = new CacheInfo();
			PackageInfo packageInfo = packageInfos.get(i);
			String packageName = packageInfo.packageName;
			cacheInfo.setPackageName(packageName);

			ApplicationInfo appInfo = packageInfo.applicationInfo;
			String name = appInfo.loadLabel(mPackageManager).toString();//软件名称,label
			cacheInfo.setName(name);

			Drawable icon = appInfo.loadIcon(mPackageManager);//软件图标
			cacheInfo.setIcon(icon);
			// Label and icon load on the calling thread; sizes are filled in later by the
			// callback.
			setCacheInfoSize(cacheInfo, listener, i, size);
		}
	}

	
	@Override
	public Vector<CacheInfo> getAllAppCacheInfo() {
		return mCacheInfos;
	}

	
	/**
	 * 利用反射调用getPackageSizeInfo,通过IPackageStatsObserver获取缓存大小
	 * @param cacheInfo
	 * @param listener
	 * @param index
	 * @param size
	 */
	private void setCacheInfoSize(final CacheInfo cacheInfo,final IInitCacheInfoListener listener,final int index,final int size) {
		Class<?>[] classType = { String.class, IPackageStatsObserver.class };
			Object[] methodObject = { cacheInfo.getPackageName(), new IPackageStatsObserver.Stub() { 
				@Override
				public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
						throws RemoteException {  
					// With three packages the callbacks see 1, 2 and 3, and only the one that sees
					// 3 can report true.
					int done = mStatsDone.incrementAndGet();
					if (succeeded) {
						long cacheSize = pStats.cacheSize;
						// The folder check runs only for positive sizes, so a zero size never
						// touches the file system.
						if(cacheSize>0){
							if(isEmptyFolder(cacheInfo.getPackageName())){
								cacheSize = 0;
							}
						}
						cacheInfo.setCacheSize(TextFormater.dataSizeFormat(cacheSize));
						long codeSize = pStats.codeSize;
						cacheInfo.setCodeSize(TextFormater.dataSizeFormat(codeSize));
						long dataSize = pStats.dataSize;
						cacheInfo.setDataSize(TextFormater.dataSizeFormat(dataSize));
						if(cacheSize>0){
							mCacheSize.add(cacheSize); 
						}
						mCacheInfos.add(cacheInfo);
						// Every callback is counted, so the listener fires only once every
						// result is in, whatever order the callbacks arrive in.
						if(done==size){
							listener.onGetStatsCompleted(true);
						}
					}else{
						// A failure clears the collected sizes and reports false at once, without
						// waiting for other packages.
						mCacheSize.clear();
						listener.onGetStatsCompleted(false);
					}
				} 
			}};
			Reflection.applyMethod(mPackageManager, "getPackageSizeInfo", classType,methodObject); 
	}
	
	
	/**
	 * 判断应用软件的cache目录下是否为空(当应用软件的cache的没有清除时，会出现cacheSize>0，这是不正常的)
	 * @param packageName 包名
	 * @return boolean, true：为空，false:不为空
	 */
	private boolean isEmptyFolder(String packageName){
		// Starts true, so a null name, a missing or non-directory path, or a failed listing all
		// count as empty.
		boolean isEmptyFolder = true;
		if(packageName!=null){
			StringBuffer buffer = new StringBuffer();
			buffer.append("/data/data/").append(packageName).append("/cache");
			File cacheFile = new File(buffer.toString());
			if(cacheFile.isDirectory()){
				File[] files = cacheFile.listFiles();
				if(files!=null&&files.length>0){
					isEmptyFolder =false;
				}	
			}	
		}
		return isEmptyFolder;
	}

}
