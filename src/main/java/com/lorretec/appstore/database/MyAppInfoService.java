/*
 * Stores and reads the app store's local records of apps in the T_APP_INFO table, plus their
 * attachment rows (apk URL, logos, posters, screenshots), through one AppInfoDao and one
 * AttachmentInfoDao. Each read method runs a query filtered on the c_download_status,
 * c_install_status or c_update_status codes and rebuilds every matched AppInfoEntity into an
 * AppInfo with detailAppInfo, which queries attachment rows of types "1" to "4" by package name.
 * Most write methods hold the static AppManagerService.SQLITE_WRITE_LOCK so that writers elsewhere
 * locking the same object are serialized; a few inserts and updateAppInfoEntity call the DAO
 * without it. Each per-package status update also stamps c_download_order with the current time in
 * milliseconds, and the waiting-download queries sort ascending on that column. Attachment rows
 * carry the package name as their app id, and removal deletes them by c_app_id with that package
 * name.
 */
package com.lorretec.appstore.database;

import android.content.ContentValues;
import android.content.Context;

import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.AppStatus;
import com.lorretec.appstore.constants.Constant;
import com.lorretec.appstore.service.AppManagerService;
import com.lorretec.appstore.utils.ILog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * My app management service class 我的应用管理业务处理类，操作应用类型的方法都没有使用事务
 */
public class MyAppInfoService
{

	private static final String TAG = "MyAppInfoService";

	private Context mContext;

	/**
	 * DAO for T_APP_INFO; every app-row query, count and update in this class goes through it.
	 */
	private AppInfoDao appInfoDao;

	/**
	 * DAO for attachment rows, looked up here by package name plus remote URL or by package name
	 * plus type code.
	 */
	private AttachmentInfoDao attachmentInfoDao;

	/**
	 * Both DAOs are built once from the given context and kept for the life of this instance; the
	 * getters near the end hand out these same objects.
	 */
	public MyAppInfoService(Context context)
	{
		this.mContext = context;
		appInfoDao = new AppInfoDao(context);
		attachmentInfoDao = new AttachmentInfoDao(context);
	}

	/**
	 * Pure delegation: the keys and counts in the map are decided entirely by
	 * AppInfoDao.queryMyAllNum.
	 */
	public HashMap<Integer, Integer> getMyAllNum()
	{
		return appInfoDao.queryMyAllNum();
	}

	/**
	 * 获取我的所有已经安装且未忽略更新的应用 包含游戏和非游戏
	 * 
	 * @return
	 */
	public List<AppInfo> getMyInstalledNotIgnoreAppInfos()
	{
		List<AppInfo> installedAppInfoList = new ArrayList<AppInfo>();
		String sql = "select * from T_APP_INFO where c_install_status=? and (c_update_status=? or c_update_status=?)";
		// The bind values are positional: "2" fills c_install_status and "2", "1" fill the two
		// c_update_status placeholders, so only rows with install status 2 and update status 1 or
		// 2 match.
		List<AppInfoEntity> appInfoList = appInfoDao.query(sql, new String[] { "2", "2", "1" });
		if (appInfoList != null && appInfoList.size() > 0)
		{
			for (AppInfoEntity installAppInfo : appInfoList)
			{
				String appId = installAppInfo.getAppId();
				AppInfo appInfoTemp = new AppInfo();
				// A row with a null app id still adds an AppInfo to the list, but one left
				// unfilled because detailAppInfo is skipped, so the list size always equals the
				// row count.
				if (appId != null)
				{
					detailAppInfo(appInfoTemp, installAppInfo);
				}
				installedAppInfoList.add(appInfoTemp);
			}
		}
		return installedAppInfoList;
	}

	/**
	 * Same filter as the no-argument version plus c_ptype_name equal to collection, bound as the
	 * fourth value; getOnlineAppUpdateRquestUri(String) builds its request from this list.
	 */
	public List<AppInfo> getMyInstalledNotIgnoreAppInfos(String collection)
	{
		List<AppInfo> installedAppInfoList = new ArrayList<AppInfo>();
		String sql = "select * from T_APP_INFO where c_install_status=? and (c_update_status=? or c_update_status=?) and c_ptype_name=?";
		// Logs only the SQL text, not the bound values, and does so at error level.
		ILog.e(TAG, sql);
		List<AppInfoEntity> appInfoList = appInfoDao.query(sql, new String[] { "2", "2", "1", collection });
		if (appInfoList != null && appInfoList.size() > 0)
		{
			for (AppInfoEntity installAppInfo : appInfoList)
			{
				String appId = installAppInfo.getAppId();
				AppInfo appInfoTemp = new AppInfo();
				if (appId != null)
				{
					detailAppInfo(appInfoTemp, installAppInfo);
				}
				installedAppInfoList.add(appInfoTemp);
			}
		}
		return installedAppInfoList;
	}

	/**
	 * Same query as getMyInstalledNotIgnoreAppInfos, but returns the raw entities keyed by package
	 * name; if two rows share a package name, the later one in query order replaces the earlier in
	 * the map.
	 */
	public Map<String, AppInfoEntity> getInstallNotIgnoreApps()
	{
		Map<String, AppInfoEntity> ableAppsMap = new HashMap<String, AppInfoEntity>();
		String sql = "select * from T_APP_INFO where c_install_status=? and (c_update_status=? or c_update_status=?)";
		List<AppInfoEntity> appInfoList = appInfoDao.query(sql, new String[] { "2", "2", "1" });
		if (appInfoList != null && appInfoList.size() > 0)
		{
			for (AppInfoEntity installAppInfo : appInfoList)
			{
				ableAppsMap.put(installAppInfo.getPackageName(), installAppInfo);
			}
		}
		return ableAppsMap;
	}

	/**
	 * 获取我的应用管理全部已经安装了的应用
	 * 
	 * @return
	 */
	public List<AppInfo> getMyInstalledAppInfos()
	{
		// 最终应用列表
		List<AppInfo> installedAppInfoList = new ArrayList<AppInfo>();
		try
		{
			// Unlike the other readers here, any exception from the query or from detailAppInfo is
			// caught and printed, so a failure midway returns the entries built so far instead of
			// throwing.
			List<AppInfoEntity> appInfoList = appInfoDao.query("c_install_status", "2");
			if (appInfoList != null && appInfoList.size() > 0)
			{
				for (AppInfoEntity installAppInfo : appInfoList)
				{
					AppInfo appInfoTemp = new AppInfo();
					detailAppInfo(appInfoTemp, installAppInfo);
					installedAppInfoList.add(appInfoTemp);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return installedAppInfoList;
	}

	public List<AppInfo> getMyInstalledNotGameApps()
	{
		// 最终应用列表
		List<AppInfo> installedAppInfoList = new ArrayList<AppInfo>();
		// Matches install status "2" where c_ptype_name is the literal "APP_TYPE" or is null,
		// newest c_id first; rows with any other type name are left out.
		String sql = "select * from T_APP_INFO where c_install_status = ? and ( c_ptype_name = ? or c_ptype_name is null ) order by c_id desc";
		List<AppInfoEntity> appInfoList = appInfoDao.query(sql, new String[] { "2", "APP_TYPE" });
		if (appInfoList != null && appInfoList.size() > 0)
		{
			for (AppInfoEntity installAppInfo : appInfoList)
			{
				String appId = installAppInfo.getAppId();
				AppInfo appInfoTemp = new AppInfo();
				if (appId != null)
				{
					detailAppInfo(appInfoTemp, installAppInfo);
				}
				installedAppInfoList.add(appInfoTemp);
			}
		}
		return installedAppInfoList;
	}

	/**
	 * 获取我的应用管理全部已经安装了的应用
	 * 
	 * @return
	 */
	public List<AppInfo> getMyInstalledAppInfos(String collection)
	{
		// 最终应用列表
		List<AppInfo> installedAppInfoList = new ArrayList<AppInfo>();
		// 查询条件
		String[] param;
		// The parameter array must match the placeholder count of whichever SQL is picked below:
		// one value when collection is null, two otherwise.
		if (collection == null)
		{
			param = new String[1];
			param[0] = "2";
		} else
		{
			param = new String[2];
			param[0] = "2";
			param[1] = collection;
		}
		// A null collection drops the type filter entirely, so every installed row is returned; it
		// does not select rows whose c_ptype_name is null.
		String sql = collection == null ? "select * from T_APP_INFO where c_install_status=? order by c_id desc"
				: "select * from T_APP_INFO where c_install_status=? and c_ptype_name=? order by c_id desc";
		List<AppInfoEntity> appInfoList = appInfoDao.query(sql, param);
		if (appInfoList != null && appInfoList.size() > 0)
		{
			for (AppInfoEntity installAppInfo : appInfoList)
			{
				String appId = installAppInfo.getAppId();
				AppInfo appInfoTemp = new AppInfo();
				// Here every row is filled through detailAppInfo, including rows whose app id is
				// null.
				detailAppInfo(appInfoTemp, installAppInfo);
				installedAppInfoList.add(appInfoTemp);
			}
		}
		return installedAppInfoList;
	}

	/***
	 * 获取我安装的app个数
	 * 
	 * @return
	 */
	public int getMyInstalledAppInfosNumber()
	{
		// Counts rows with c_install_status "2", the same rows getMyInstalledAppInfos() lists.
		return appInfoDao.queryNum("c_install_status", "2");
	}

	/***
	 * 获取我下载的app个数
	 * 
	 * @return
	 */
	public int getMyDownloadedAppInfosNumber()
	{
		// Counts rows with c_download_status "2", the same rows getMyDownloadedAppInfos lists.
		return appInfoDao.queryNum("c_download_status", "2");
	}

	/**
	 * 获取我的应用正在下载的数量
	 * 
	 * @return
	 */
	public int getMyDownloadingAppInfosNumber()
	{
		String sql = "select * from T_APP_INFO where c_download_status=? or c_download_status=? or c_download_status=? or c_download_status=? or c_download_status=?";
		// Uses the SQL-and-arguments overload of queryNum, matching download status 1, 3, 4 or 6.
		return appInfoDao.queryNum(
				sql,
				new String[] { "1", "3", "4", "6", "4" });
	}

	/***
	 * 获取我可以更新的app个数
	 */
	public int getMyUpdatableAppInfosNum()
	{
		// Counts rows with c_update_status "2", the rows getMyUpdatableAppInfos() lists.
		return appInfoDao.queryNum("c_update_status", "2");
	}

	/***
	 * 获取我忽略更新的app个数
	 */
	public int getMyIgnoreAppInfosNum()
	{
		// Counts rows with c_update_status "3", the rows getMyIgnoreAppInfos lists.
		return appInfoDao.queryNum("c_update_status", "3");
	}

	/**
	 * 获取我下载的全部应用
	 * 
	 * @return
	 */
	public List<AppInfo> getMyDownloadedAppInfos()
	{
		// 最终应用列表
		List<AppInfo> installedAppInfoList = new ArrayList<AppInfo>();
		// Column/value query form: only rows whose c_download_status equals "2".
		List<AppInfoEntity> appInfoList = appInfoDao.query("c_download_status", "2");
		if (appInfoList != null && appInfoList.size() > 0)
		{
			for (AppInfoEntity installAppInfo : appInfoList)
			{
				String appId = installAppInfo.getAppId();
				AppInfo appInfoTemp = new AppInfo();
				if (appId != null)
				{
					detailAppInfo(appInfoTemp, installAppInfo);
				}
				installedAppInfoList.add(appInfoTemp);
			}
		}
		return installedAppInfoList;
	}

	/**
	 * 获取我下载中的应用
	 * 
	 * @return
	 */
	public List<AppInfo> getMyDownloadingAppInfos()
	{
		// 最终应用列表
		List<AppInfo> installedAppInfoList = new ArrayList<AppInfo>();
		String sql = "select * from T_APP_INFO where c_download_status=? or c_download_status=? or c_download_status=? or c_download_status=?";
		// Uses the same four download status values as getMyDownloadingAppInfosNumber, in
		// positional order.
		List<AppInfoEntity> appInfoList = appInfoDao.query(sql, new String[] { "1", "3", "4", "6" });

		if (appInfoList != null && appInfoList.size() > 0)
		{
			for (AppInfoEntity installAppInfo : appInfoList)
			{
				String appId = installAppInfo.getAppId();
				AppInfo appInfoTemp = new AppInfo();
				if (appId != null)
				{
					detailAppInfo(appInfoTemp, installAppInfo);
				}
				installedAppInfoList.add(appInfoTemp);
			}
		}
		return installedAppInfoList;
	}

	/**
	 * 获取可更新的应用
	 * 
	 * @return
	 */
	public List<AppInfo> getMyUpdatableAppInfos()
	{
		// 最终应用列表
		List<AppInfo> installedAppInfoList = new ArrayList<AppInfo>();
		// Rows with c_update_status "2", filled only when the app id is non-null.
		List<AppInfoEntity> appInfoList = appInfoDao.query("c_update_status", "2");
		if (appInfoList != null && appInfoList.size() > 0)
		{
			for (AppInfoEntity installAppInfo : appInfoList)
			{
				String appId = installAppInfo.getAppId();
				AppInfo appInfoTemp = new AppInfo();
				if (appId != null)
				{
					detailAppInfo(appInfoTemp, installAppInfo);
				}
				installedAppInfoList.add(appInfoTemp);
			}
		}
		return installedAppInfoList;
	}

	/**
	 * 获取我可更新的全部应用
	 * 
	 * @return
	 */
	public List<AppInfo> getMyUpdatableAppInfos(String collection)
	{
		String sql = "select * from T_APP_INFO where c_update_status=? ";
		// 最终应用列表
		List<AppInfo> installedAppInfoList = new ArrayList<AppInfo>();
		// Binds only "2" to c_update_status and fills every row through detailAppInfo without the
		// null app id check used by the no-argument version.
		List<AppInfoEntity> appInfoList = appInfoDao.query(sql, new String[] { "2" });
		if (appInfoList != null && appInfoList.size() > 0)
		{
			for (AppInfoEntity installAppInfo : appInfoList)
			{
				String appId = installAppInfo.getAppId();
				AppInfo appInfoTemp = new AppInfo();
				detailAppInfo(appInfoTemp, installAppInfo);
				installedAppInfoList.add(appInfoTemp);
			}
		}
		return installedAppInfoList;
	}

	/**
	 * 获取正在更新中的应用
	 * 
	 * @return
	 */
	public List<AppInfo> getMyUpdataingAppInfos(String collection)
	{
		// 最终应用列表
		List<AppInfo> updateingAppInfoList = new ArrayList<AppInfo>();
		// 更新中的状态
		String sql = "select * from T_APP_INFO where c_update_status=? and c_ptype_name=?";
		// Matches update status "4" together with c_ptype_name equal to collection.
		List<AppInfoEntity> appInfoList = appInfoDao
				.query(sql, new String[] { "4", collection });
		if (appInfoList != null && appInfoList.size() > 0)
		{
			for (AppInfoEntity installAppInfo : appInfoList)
			{
				String appId = installAppInfo.getAppId();
				AppInfo appInfoTemp = new AppInfo();
				if (appId != null)
				{
					detailAppInfo(appInfoTemp, installAppInfo);
				}
				updateingAppInfoList.add(appInfoTemp);
			}
		}
		return updateingAppInfoList;
	}

	public List<AppInfo> getMyUpdataingAppInfos()
	{
		// 最终应用列表
		List<AppInfo> updateingAppInfoList = new ArrayList<AppInfo>();
		// Same status as the collection version above, with no type filter.
		List<AppInfoEntity> appInfoList = appInfoDao
				.query("c_update_status", "4");
		if (appInfoList != null && appInfoList.size() > 0)
		{
			for (AppInfoEntity installAppInfo : appInfoList)
			{
				String appId = installAppInfo.getAppId();
				AppInfo appInfoTemp = new AppInfo();
				if (appId != null)
				{
					detailAppInfo(appInfoTemp, installAppInfo);
				}
				updateingAppInfoList.add(appInfoTemp);
			}
		}
		return updateingAppInfoList;
	}

	/**
	 * 获取忽略更新的应用
	 * 
	 * @return
	 */
	public List<AppInfo> getMyIgnoreAppInfos()
	{
		// 最终应用列表
		List<AppInfo> installedAppInfoList = new ArrayList<AppInfo>();
		// Rows with c_update_status "3"; entries with a null app id stay unfilled.
		List<AppInfoEntity> appInfoList = appInfoDao.query("c_update_status", "3");
		if (appInfoList != null && appInfoList.size() > 0)
		{
			for (AppInfoEntity installAppInfo : appInfoList)
			{
				String appId = installAppInfo.getAppId();
				AppInfo appInfoTemp = new AppInfo();
				if (appId != null)
				{
					detailAppInfo(appInfoTemp, installAppInfo);
				}
				installedAppInfoList.add(appInfoTemp);
			}
		}
		return installedAppInfoList;
	}

	/**
	 * 获取下一个等待下载的应用
	 * 
	 * @return
	 */
	public AppInfoEntity getNextWaitDownloadAppInfo()
	{
		AppInfoEntity ret = null;
		// Ordering by c_download_order ascending picks the row stamped earliest; for example, A
		// stamped 1000 and B stamped 2000, both at download status 4, returns A.
		String sql = "select * from T_APP_INFO where c_download_status=? order by c_download_order asc";
		List<AppInfoEntity> appInfoList = appInfoDao.query(sql, new String[] { "4" });
		if (appInfoList != null && appInfoList.size() > 0)
		{
			// The whole matching list is loaded just to take its head; null is returned when no
			// row has download status 4.
			ret = appInfoList.get(0);
		}
		return ret;
	}

	/**
	 * 获取下一个等待下载的应用
	 * 
	 * @return
	 */
	public AppInfo getWaitDownloadAppInfo()
	{
		AppInfo ret = null;
		String sql = "select * from T_APP_INFO where c_download_status=? order by c_download_order asc";
		List<AppInfoEntity> appInfoList = appInfoDao.query(sql, new String[] { "4" });
		if (appInfoList != null && appInfoList.size() > 0)
		{
			ret = new AppInfo();
			// Same pick as getNextWaitDownloadAppInfo, but converted to an AppInfo through
			// detailAppInfo; null when none is waiting.
			detailAppInfo(ret, appInfoList.get(0));
		}
		return ret;
	}

	/**
	 * 获取下一个等待安装的应用
	 * 
	 * @return
	 */
	public AppInfo getWaitInstallAppInfo()
	{
		AppInfo ret = null;
		String sql = "select * from T_APP_INFO where c_download_status=? and c_install_status=?";
		// Binds "2" to c_download_status and "4" to c_install_status; with no ORDER BY, which
		// matching row is first is left to SQLite.
		List<AppInfoEntity> appInfoList = appInfoDao.query(sql, new String[] { "2", "4" });
		if (appInfoList != null && appInfoList.size() > 0)
		{
			ret = new AppInfo();
			detailAppInfo(ret, appInfoList.get(0));
		}
		return ret;
	}

	/**
	 * 获取全部等待下载的应用，按下载顺序排列
	 * 
	 * @return
	 */
	public List<AppInfo> getDonwloadingApp()
	{
		// 最终应用列表
		List<AppInfo> installedAppInfoList = new ArrayList<AppInfo>();
		// Same query and order as getNextWaitDownloadAppInfo, so element 0 of this list is the app
		// that method returns.
		String sql = "select * from T_APP_INFO where c_download_status=? order by c_download_order asc";
		List<AppInfoEntity> appInfoList = appInfoDao.query(sql, new String[] { "4" });
		if (appInfoList != null && appInfoList.size() > 0)
		{
			for (AppInfoEntity installAppInfo : appInfoList)
			{
				String appId = installAppInfo.getAppId();
				AppInfo appInfoTemp = new AppInfo();
				if (appId != null)
				{
					detailAppInfo(appInfoTemp, installAppInfo);
				}
				installedAppInfoList.add(appInfoTemp);
			}
		}
		return installedAppInfoList;
	}

	/**
	 * 获取当前下载中的应用数量
	 * 
	 * @return
	 */
	public int getDonwloadingAppCount()
	{
		int ret = 0;
		// Counts by loading every row with download status "1" and taking the list size; a null
		// list counts as 0.
		List<AppInfoEntity> appInfoList = appInfoDao.query("c_download_status", "1");
		if (appInfoList != null)
		{
			ret = appInfoList.size();
		}
		return ret;
	}

	/**
	 * 查询单个应用
	 * 
	 * @param packageName
	 * @return
	 */
	public AppInfo getAppInfo(String packageName,boolean fromserver)
	{
		AppInfo appInfo = new AppInfo();
		// The fromserver flag is passed straight to my_queryAppInfo; a found row is filled with
		// detailAppInfodata, which reads the stored logo column rather than logo attachment rows.
		AppInfoEntity appInfoEntity = appInfoDao.my_queryAppInfo("c_package_name", packageName,fromserver);
		if (appInfoEntity == null)
		{
			// No row for the package gives a null result instead of an empty AppInfo.
			appInfo = null;
		} else
		{
			detailAppInfodata(appInfo, appInfoEntity);
		}
		return appInfo;
	}

	/**
	 * 获取当前安装中的应用数量
	 * 
	 * @return
	 */
	public int getInstallingAppCount()
	{
		int ret = 0;
		List<AppInfoEntity> appInfoList = appInfoDao.query("c_install_status",
				"3");
		if (appInfoList != null)
		{
			ret = appInfoList.size();
		}
		return ret;
	}

	/**
	 * 修改应用状态通过包名
	 * 
	 * @param packageName
	 *            包名
	 * @param appDownloadStatus
	 *            应用状态
	 * @return
	 */
	public boolean updateAppDownStatusByPackageName(String packageName, String appDownloadStatus)
	{
		boolean ret = false;
		// The status write and the reading of its result happen inside the shared write lock.
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			ContentValues setKeyValues = new ContentValues();
			setKeyValues.put("c_download_status", appDownloadStatus);
			// Restamping c_download_order moves the app to the back of the ascending waiting
			// queue; with A at 1000 and B at 2000, changing A's status at 3000 puts B first.
			setKeyValues.put("c_download_order", System.currentTimeMillis());
			int ret_a = appInfoDao.update(setKeyValues, "c_package_name", packageName);

			ILog.d(TAG, "updateAppDownStatusByPackageName appDownloadStatus=" + appDownloadStatus + " ret=" + ret_a);
			// True only if at least one row has this package name; an unknown package returns
			// false.
			ret = ret_a > 0;
		}
		return ret;
	}

	/**
	 * 修改安装状态通过包名
	 * 
	 * @param packageName
	 *            包名
	 * @param appInstallStatus
	 *            应用状态
	 * @return
	 */
	public boolean updateAppInstallStatusByPackageName(String packageName, String appInstallStatus)
	{
		boolean ret = false;
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			ContentValues setKeyValues = new ContentValues();
			setKeyValues.put("c_install_status", appInstallStatus);
			// Install status changes also restamp c_download_order, so they reorder the
			// waiting-download queue as well.
			setKeyValues.put("c_download_order", System.currentTimeMillis());
			int ret_a = appInfoDao.update(setKeyValues, "c_package_name", packageName);
			ret = ret_a > 0;
		}
		return ret;
	}

	/**
	 * 修改更新状态通过包名
	 * 
	 * @param packageName
	 *            包名
	 * @param appDownloadStatus
	 *            更新状态
	 * @return
	 */
	public boolean updateAppUpdateStatusByPackageName(String packageName, String appDownloadStatus)
	{
		boolean ret = false;
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			ContentValues setKeyValues = new ContentValues();
			setKeyValues.put("c_update_status", appDownloadStatus);
			// Update status changes restamp c_download_order too, like the other per-status
			// setters.
			setKeyValues.put("c_download_order", System.currentTimeMillis());
			int ret_a = appInfoDao.update(setKeyValues, "c_package_name", packageName);
			ret = ret_a > 0;
		}
		return ret;
	}

	/**
	 * 修改更新状态和更新版本通过包名
	 * 
	 * @param packageName
	 *            包名
	 * @param appUpdateStatus
	 *            更新状态
	 * @param updateVersion
	 *            商店中的新版本
	 * @return
	 */
	public boolean updateAppUpdateStatusAndVersionByPackageName(String packageName, String appUpdateStatus, String updateVersion)
	{
		ContentValues setKeyValues = new ContentValues();
		setKeyValues.put("c_update_status", appUpdateStatus);
		setKeyValues.put("c_update_version", updateVersion);
		setKeyValues.put("c_download_order", System.currentTimeMillis());
		// Delegates to updateAppEntityByPackageName, which takes the write lock.
		return updateAppEntityByPackageName(packageName, setKeyValues);
	}

	/**
	 * Writes whatever columns the caller put in setKeyValues to all rows with this package name;
	 * true when any row changed.
	 */
	public boolean updateAppEntityByPackageName(String packageName, ContentValues setKeyValues)
	{
		boolean ret = false;
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			int ret_a = appInfoDao.update(setKeyValues, "c_package_name", packageName);
			ret = ret_a > 0;
		}
		return ret;
	}

	/**
	 * 获取应用通过包名
	 * 
	 * @param packageName
	 * @return
	 */
	public AppInfo getAppInfoByAppPackageName(String packageName)
	{
		AppInfoEntity appInfoEntityTemp = appInfoDao.getByPackageName(packageName);

		AppInfo appInfoTemp = null;
		if (appInfoEntityTemp != null)
		{
			appInfoTemp = new AppInfo();
			// Null when no row exists; otherwise a full AppInfo including attachment URLs through
			// detailAppInfo.
			detailAppInfo(appInfoTemp, appInfoEntityTemp);
		}
		return appInfoTemp;
	}

	/**
	 * 获取应用实体通过包名
	 * 
	 * @param packageName
	 * @return
	 */
	public AppInfoEntity getAppInfoEntityByAppPackageName(String packageName)
	{
		// Returns the stored entity as-is, with no attachment lookup.
		AppInfoEntity appInfoEntityTemp = appInfoDao.getByPackageName(packageName);
		return appInfoEntityTemp;
	}

	/**
	 * 存储应用的基本信息 T_APP_INFO
	 * 
	 * @param appInfo
	 * @param downloadStatus
	 * @param installStatus
	 * @param updateStatus
	 * @return
	 */
	public boolean saveAppInfo(AppInfo appInfo, String downloadStatus, String installStatus, String updateStatus)
	{

		// The existence check decides insert versus update below; this method does not take the
		// write lock.
		boolean isExist = appInfoDao.isExistingRecord("c_package_name", appInfo.getAppFilePackage());

		long ret = 0;
		AppInfoEntity appInfoEntity = AppStoreDataBaseHelper.convertAppInfoEntity(appInfo);
		// Defaults are update "1", download "5", install "1", each replaced by a non-null
		// argument; saveAppInfo(info, null, "2", null) stores download 5, install 2, update 1.
		appInfoEntity.setUpdateStatus("1");
		appInfoEntity.setDownloadStatus("5");
		appInfoEntity.setInstallStatus("1");
		if (downloadStatus != null)
		{
			appInfoEntity.setDownloadStatus(downloadStatus);
		}
		if (installStatus != null)
		{
			appInfoEntity.setInstallStatus(installStatus);
		}
		if (updateStatus != null)
		{
			appInfoEntity.setUpdateStatus(updateStatus);
		}
		if (!isExist)
		{
			ret = appInfoDao.insert(appInfoEntity);
		} else
		{
			// An existing row is overwritten from the freshly converted entity, so its earlier
			// statuses are replaced by the defaults and arguments above.
			ret = appInfoDao.updateByPackageName(appInfoEntity);
		}
		return ret > 0;
	}

	/**
	 * Always inserts through insertApp, with no existence check and no write lock.
	 */
	public boolean insertAppInfo(AppInfo appInfo, String downloadStatus, String installStatus, String updateStatus)
	{
		long ret = 0;
		AppInfoEntity appInfoEntity = AppStoreDataBaseHelper.convertAppInfoEntity(appInfo);
		if ("".equals(appInfo.getAverageScore()) || "0.0".equals(appInfo.getAverageScore()))
			appInfo.setAverageScore(Double.parseDouble("0"));
		appInfoEntity.setUpdateStatus("1");
		appInfoEntity.setDownloadStatus("5");
		appInfoEntity.setInstallStatus("1");
		// Stores only the first logo URL in the entity; getAppLogos() must return a non-empty list
		// or this line throws.
		appInfoEntity.setAppLogos(appInfo.getAppLogos().get(0));
		appInfoEntity.setCertificateId(appInfo.getCertificateId());
		// Insert time is stored as epoch milliseconds.
		long time = System.currentTimeMillis();
		appInfoEntity.setAppInsertTime(time);
		if (downloadStatus != null)
		{
			appInfoEntity.setDownloadStatus(downloadStatus);
		}
		if (installStatus != null)
		{
			appInfoEntity.setInstallStatus(installStatus);
		}
		if (updateStatus != null)
		{
			appInfoEntity.setUpdateStatus(updateStatus);
		}
		ret = appInfoDao.insertApp(appInfoEntity);
		return ret > 0;
	}

	/**
	 * 存储应用的基本信息 T_APP_INFO 和下载地址 T_ATTACHAMET_INFO
	 * 
	 * @param appInfo
	 * @param downloadStatus
	 *            新建下载的时候为null,已经安装拥有的、可以更新的应用为 已安装
	 * @param installStatus
	 *            新建为null或者成已安装 当我的应用的时候为 已安装
	 * @param updateStatus
	 *            新建的时候为null或是不可更新 当我的应用的时候为 可更新，这里 新建的时候认定是不可更新的，
	 *            所以调用的时候需要考虑如何赋值，一般从搜索出来的为null 从应用管理过来的为 可更新
	 * @return boolean
	 */
	public boolean saveOrUpdateAppInfoAndAttacment(AppInfo appInfo, String downloadStatus, String installStatus, String updateStatus)
	{
		// The existence check, the app-row write and the attachment refresh all run under one hold
		// of the write lock, so other locked writers cannot interleave between them.
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			boolean isExist = appInfoDao.isExistingRecord("c_package_name", appInfo.getAppFilePackage());
			long ret = 0;

			if (!isExist)
			{
				// A new package gets the same defaults and non-null overrides as saveAppInfo.
				AppInfoEntity appInfoEntity = AppStoreDataBaseHelper.convertAppInfoEntity(appInfo);
				appInfoEntity.setUpdateStatus("1");
				appInfoEntity.setDownloadStatus("5");
				appInfoEntity.setInstallStatus("1");
				// 设置加载应用的状态
				if (downloadStatus != null)
				{
					appInfoEntity.setDownloadStatus(downloadStatus);
				}
				if (installStatus != null)
				{
					appInfoEntity.setInstallStatus(installStatus);
				}
				if (updateStatus != null)
				{
					appInfoEntity.setUpdateStatus(updateStatus);
				}
				ret = appInfoDao.insert(appInfoEntity);
			} else
			{
				// An existing package starts from its stored entity, so columns the branches below
				// do not touch keep their values.
				AppInfoEntity appInfoEntity = getAppInfoEntityByAppPackageName(appInfo.getAppFilePackage());
				// 设置加载应用的状态
				if (!"1".equals(appInfoEntity.getDownloadStatus()))
				{
					// Reached only when the stored download status is not "1"; a row at "1" keeps
					// its download status whatever the caller passes.
					if (downloadStatus != null)
					{
						appInfoEntity.setDownloadStatus(downloadStatus);
					}
				}
				// A non-null install status always overwrites the stored one.
				if (installStatus != null)
				{
					appInfoEntity.setInstallStatus(installStatus);
				}
				if (updateStatus != null)
				{
					// 给服务器端的主键字段id的字符串,
					appInfoEntity.setAppId(appInfo.getAppId());
					/** 应用名称 空 可 */
					appInfoEntity.setAppName(appInfo.getName());
					/** 平均得分 浮点型 隐藏 否 */
					appInfoEntity.setAverageScore(Double.valueOf(appInfo.getAverageScore()));
					// This block runs only for a non-null updateStatus; Double.valueOf on the
					// price string throws NumberFormatException for unparsable text and
					// NullPointerException for null.
					appInfoEntity.setCommentSize(appInfo.getSize());
					/** 应用描述 空 可 */
					appInfoEntity.setDescription(appInfo.getDescription());
					/** 开发者 空 可 */
					appInfoEntity.setDeveloper(appInfo.getDeveloper());
					/** 语言 空 可 */
					appInfoEntity.setLanguage(appInfo.getLanguage());
					/** 最小系统 空 可 */
					appInfoEntity.setMinSystem(appInfo.getSystem());
					/** 价格 空 可 转成Double存到数据库 */
					appInfoEntity.setPrice(Double.valueOf(appInfo.getPrice()));
					/** 应用大小 空 可 */
					appInfoEntity.setSize(appInfo.getSize());
					/** 旧版本 空 可 */
					appInfoEntity.setOldversion(appInfo.getOldVersion());
					/** 版本 空 可 */
					appInfoEntity.setVersion(appInfo.getVersion());
					/** 更新到的版本 空 可 */
					appInfoEntity.setUpdateVersion(appInfo.getUpdateVersion());
					appInfoEntity.setVersionCode(appInfo.getVersionCode());
					appInfoEntity.setTypeName(appInfo.getAppType());
					appInfoEntity.setSignCertId(appInfo.getCertificateId());
					appInfoEntity.setParentType(appInfo.getParentTypeCode());
					// 状态如果存在，也会进行覆盖
					appInfoEntity.setUpdateStatus(updateStatus);
					// 删除所有附件服务器地址，然后用新的地址加入
					attachmentInfoDao.delete("c_app_id", appInfoEntity.getPackageName());
				}
				ILog.d(TAG, "appInfoEntity.getVersion()= " + appInfoEntity.getVersion());
				ILog.d(TAG, "appInfoEntity.getVersionCode()= " + appInfoEntity.getVersionCode());
				// Writes the whole modified entity back by package name.
				ret = appInfoDao.updateByPackageName(appInfoEntity);
			}
			// Runs on both the insert and the update path; the nested synchronized on the same
			// lock does not deadlock because Java monitors are reentrant.
			saveOrUpdateAppInfoAttacment(appInfo);
			// The result reflects only the app-row write, not the attachment writes.
			return ret > 0;
		}
	}

	/**
	 * Writes without the write lock and discards the DAO's result.
	 */
	public void updateAppInfoEntity(AppInfoEntity appInfoEntity)
	{
		appInfoDao.updateByPackageName(appInfoEntity);
	}

	/**
	 * 存储或更新应用的附件信息 T_ATTACHAMET_INFO，并记录安装包的本地路径
	 * 
	 * @param appInfo
	 * @param localPath
	 *            安装包本地路径
	 */
	public void saveOrUpdateAppInfoAttacment(AppInfo appInfo, String localPath)
	{
		// Type codes written: "1" apk, "2" logos, "4" screenshots, "3" posters, the same codes
		// detailAppInfo reads back.
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			String appPackageName = appInfo.getAppFilePackage();
			// 下载地址
			AttachementInfoEntity attInfoEntity = new AttachementInfoEntity();
			attInfoEntity.setAppId(appPackageName);
			attInfoEntity.setAttachmentType("1");
			attInfoEntity.setAttachmentRemotePath(appInfo.getApkFileUrl());
			// The local path is set only on the apk row; logo, screenshot and poster rows get
			// none.
			attInfoEntity.setAttachmentLocalPath(localPath);
			// Each row is upserted by package name plus remote URL through
			// saveOrUpdateAttachementInfo.
			saveOrUpdateAttachementInfo(attInfoEntity);

			// logo
			List<String> logoAddress = appInfo.getAppLogos();
			// A null list is skipped and an empty list writes nothing.
			if (logoAddress != null)
			{
				ILog.d(TAG, "logoAddress.size() =" + logoAddress.size());
				for (int i = 0; i < logoAddress.size(); i++)
				{
					AttachementInfoEntity attInfoEntity1 = new AttachementInfoEntity();
					attInfoEntity1.setAppId(appPackageName);
					attInfoEntity1.setAttachmentType("2");
					attInfoEntity1.setAttachmentRemotePath(logoAddress.get(i));
					saveOrUpdateAttachementInfo(attInfoEntity1);
				}
			}

			List<String> screenAddress = appInfo.getAppImages();
			if (screenAddress != null)
			{
				for (int i = 0; i < screenAddress.size(); i++)
				{
					AttachementInfoEntity attInfoEntity1 = new AttachementInfoEntity();
					attInfoEntity1.setAppId(appPackageName);
					attInfoEntity1.setAttachmentType("4");
					ILog.d(TAG, "screenAddress.size() =" + screenAddress.size());
					attInfoEntity1.setAttachmentRemotePath(screenAddress.get(i));
					saveOrUpdateAttachementInfo(attInfoEntity1);
				}
			}

			List<String> posterAddress = appInfo.getAppPosters();
			if (posterAddress != null)
			{
				for (int i = 0; i < posterAddress.size(); i++)
				{
					AttachementInfoEntity attInfoEntity1 = new AttachementInfoEntity();
					attInfoEntity1.setAppId(appPackageName);
					attInfoEntity1.setAttachmentType("3");
					ILog.d(TAG, "posterAddress.size() =" + posterAddress.size());
					attInfoEntity1.setAttachmentRemotePath(posterAddress.get(i));
					saveOrUpdateAttachementInfo(attInfoEntity1);
				}
			}

		}
	}

	/**
	 * 存储或更新应用的附件信息 T_ATTACHAMET_INFO
	 * 
	 * @param appInfo
	 */
	public void saveOrUpdateAppInfoAttacment(AppInfo appInfo)
	{
		// Same as the overload above without a local path; an app with one apk URL, two logos, no
		// screenshots and one poster makes four upsert calls.
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			String appPackageName = appInfo.getAppFilePackage();
			// 下载地址
			AttachementInfoEntity attInfoEntity = new AttachementInfoEntity();
			attInfoEntity.setAppId(appPackageName);
			attInfoEntity.setAttachmentType("1");
			attInfoEntity.setAttachmentRemotePath(appInfo.getApkFileUrl());
			saveOrUpdateAttachementInfo(attInfoEntity);

			// logo
			List<String> logoAddress = appInfo.getAppLogos();
			if (logoAddress != null)
			{
				ILog.d(TAG, "logoAddress.size() =" + logoAddress.size());
				for (int i = 0; i < logoAddress.size(); i++)
				{
					AttachementInfoEntity attInfoEntity1 = new AttachementInfoEntity();
					attInfoEntity1.setAppId(appPackageName);
					attInfoEntity1.setAttachmentType("2");
					attInfoEntity1.setAttachmentRemotePath(logoAddress.get(i));
					saveOrUpdateAttachementInfo(attInfoEntity1);
				}
			}

			List<String> screenAddress = appInfo.getAppImages();
			if (screenAddress != null)
			{
				for (int i = 0; i < screenAddress.size(); i++)
				{
					AttachementInfoEntity attInfoEntity1 = new AttachementInfoEntity();
					attInfoEntity1.setAppId(appPackageName);
					attInfoEntity1.setAttachmentType("4");
					ILog.d(TAG, "screenAddress.size() =" + screenAddress.size());
					attInfoEntity1.setAttachmentRemotePath(screenAddress.get(i));
					saveOrUpdateAttachementInfo(attInfoEntity1);
				}
			}

			List<String> posterAddress = appInfo.getAppPosters();
			if (posterAddress != null)
			{
				for (int i = 0; i < posterAddress.size(); i++)
				{
					AttachementInfoEntity attInfoEntity1 = new AttachementInfoEntity();
					attInfoEntity1.setAppId(appPackageName);
					attInfoEntity1.setAttachmentType("3");
					ILog.d(TAG, "posterAddress.size() =" + posterAddress.size());
					attInfoEntity1.setAttachmentRemotePath(posterAddress.get(i));
					saveOrUpdateAttachementInfo(attInfoEntity1);
				}
			}

		}
	}

	/**
	 * Same field handling as insertAppInfo, but the row goes through insertAppDetail; the logo
	 * list must be non-empty here too.
	 */
	public boolean insertAppDetailInfo(AppInfo appInfo, String downloadStatus, String installStatus, String updateStatus)
	{
		long ret = 0;
		AppInfoEntity appInfoEntity = AppStoreDataBaseHelper.convertAppInfoEntity(appInfo);
		if ("".equals(appInfo.getAverageScore()) || "0.0".equals(appInfo.getAverageScore()))
			appInfo.setAverageScore(Double.parseDouble("0"));
		appInfoEntity.setUpdateStatus("1");
		appInfoEntity.setDownloadStatus("5");
		appInfoEntity.setInstallStatus("1");
		appInfoEntity.setAppLogos(appInfo.getAppLogos().get(0));
		appInfoEntity.setCertificateId(appInfo.getCertificateId());
		long time = System.currentTimeMillis();
		appInfoEntity.setAppInsertTime(time);
		if (downloadStatus != null)
		{
			appInfoEntity.setDownloadStatus(downloadStatus);
		}
		if (installStatus != null)
		{
			appInfoEntity.setInstallStatus(installStatus);
		}
		if (updateStatus != null)
		{
			appInfoEntity.setUpdateStatus(updateStatus);
		}
		ret = appInfoDao.insertAppDetail(appInfoEntity);
		return ret > 0;
	}

	/**
	 * 存储应用的基本信息依赖 和下载地址 T_ATTACHAMET_INFO
	 * 
	 * @param appInfo
	 *            存储应用的附件信息
	 */
	public void saveAppInfoAttacment(AppInfo appInfo)
	{
		// Builds the rows in the order apk, logos, screenshots, posters and inserts them in one
		// insertMore call, without the per-URL lookup done by saveOrUpdateAttachementInfo.
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			ArrayList<AttachementInfoEntity> attachements = new ArrayList<AttachementInfoEntity>();
			String appPackageName = appInfo.getAppFilePackage();
			// 下载地址
			AttachementInfoEntity attInfoEntity = new AttachementInfoEntity();
			attInfoEntity.setAppId(appPackageName);
			attInfoEntity.setAttachmentType("1");
			attInfoEntity.setAttachmentRemotePath(appInfo.getApkFileUrl());
			attachements.add(attInfoEntity);

			// logo
			List<String> logoAddress = appInfo.getAppLogos();
			if (logoAddress != null)
			{
				ILog.d(TAG, "logoAddress.size() =" + logoAddress.size());
				for (int i = 0; i < logoAddress.size(); i++)
				{
					AttachementInfoEntity attInfoEntity1 = new AttachementInfoEntity();
					attInfoEntity1.setAppId(appPackageName);
					attInfoEntity1.setAttachmentType("2");
					attInfoEntity1.setAttachmentRemotePath(logoAddress.get(i));
					attachements.add(attInfoEntity1);
				}
			}

			List<String> screenAddress = appInfo.getAppImages();
			if (screenAddress != null)
			{
				for (int i = 0; i < screenAddress.size(); i++)
				{
					AttachementInfoEntity attInfoEntity1 = new AttachementInfoEntity();
					attInfoEntity1.setAppId(appPackageName);
					attInfoEntity1.setAttachmentType("4");
					ILog.d(TAG, "screenAddress.size() =" + screenAddress.size());
					attInfoEntity1.setAttachmentRemotePath(screenAddress.get(i));
					attachements.add(attInfoEntity1);
				}
			}

			List<String> posterAddress = appInfo.getAppPosters();
			if (posterAddress != null)
			{
				for (int i = 0; i < posterAddress.size(); i++)
				{
					AttachementInfoEntity attInfoEntity1 = new AttachementInfoEntity();
					attInfoEntity1.setAppId(appPackageName);
					attInfoEntity1.setAttachmentType("3");
					ILog.d(TAG, "posterAddress.size() =" + posterAddress.size());
					attInfoEntity1.setAttachmentRemotePath(posterAddress.get(i));
					attachements.add(attInfoEntity1);
				}
			}
			attachmentInfoDao.insertMore(attachements);
		}
	}

	/**
	 * 更新应用的基本信息依赖 和下载地址 T_ATTACHAMET_INFO
	 * 
	 * @param appInfo
	 *            存储应用的附件信息
	 */
	public void updateAppInfoAttacment(AppInfo appInfo)
	{
		// Builds the same list as saveAppInfoAttacment but hands it to updateMoreById; which
		// stored rows it matches is decided by that DAO method.
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			ArrayList<AttachementInfoEntity> attachements = new ArrayList<AttachementInfoEntity>();
			String appPackageName = appInfo.getAppFilePackage();
			// 下载地址
			AttachementInfoEntity attInfoEntity = new AttachementInfoEntity();
			attInfoEntity.setAppId(appPackageName);
			attInfoEntity.setAttachmentType("1");
			attInfoEntity.setAttachmentRemotePath(appInfo.getApkFileUrl());
			attachements.add(attInfoEntity);

			// logo
			List<String> logoAddress = appInfo.getAppLogos();
			if (logoAddress != null)
			{
				ILog.d(TAG, "logoAddress.size() =" + logoAddress.size());
				for (int i = 0; i < logoAddress.size(); i++)
				{
					AttachementInfoEntity attInfoEntity1 = new AttachementInfoEntity();
					attInfoEntity1.setAppId(appPackageName);
					attInfoEntity1.setAttachmentType("2");
					attInfoEntity1.setAttachmentRemotePath(logoAddress.get(i));
					attachements.add(attInfoEntity1);
				}
			}

			List<String> screenAddress = appInfo.getAppImages();
			if (screenAddress != null)
			{
				for (int i = 0; i < screenAddress.size(); i++)
				{
					AttachementInfoEntity attInfoEntity1 = new AttachementInfoEntity();
					attInfoEntity1.setAppId(appPackageName);
					attInfoEntity1.setAttachmentType("4");
					ILog.d(TAG, "screenAddress.size() =" + screenAddress.size());
					attInfoEntity1.setAttachmentRemotePath(screenAddress.get(i));
					attachements.add(attInfoEntity1);
				}
			}

			List<String> posterAddress = appInfo.getAppPosters();
			if (posterAddress != null)
			{
				for (int i = 0; i < posterAddress.size(); i++)
				{
					AttachementInfoEntity attInfoEntity1 = new AttachementInfoEntity();
					attInfoEntity1.setAppId(appPackageName);
					attInfoEntity1.setAttachmentType("3");
					ILog.d(TAG, "posterAddress.size() =" + posterAddress.size());
					attInfoEntity1.setAttachmentRemotePath(posterAddress.get(i));
					attachements.add(attInfoEntity1);
				}
			}

			attachmentInfoDao.updateMoreById(attachements);
		}
	}

	public void saveOrUpdateAttachementInfo(AttachementInfoEntity attachementInfoEntity)
	{
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			// A null entity is ignored.
			if (attachementInfoEntity != null)
			{
				// The lookup key is package name plus remote URL, so a changed URL inserts a new
				// row and the old URL's row stays unless deleted separately.
				AttachementInfoEntity tempAttachementInfo = attachmentInfoDao.getByAppPackageNameAndUrl(attachementInfoEntity.getAppId(),
						attachementInfoEntity.getAttachmentRemotePath());
				if (tempAttachementInfo != null)
				{
					ILog.d(TAG, "saveOrUpdateAttachementInfo");
					attachementInfoEntity.setAppId(tempAttachementInfo.getAppId());
					attachmentInfoDao.updateById(attachementInfoEntity);
				} else
				{
					attachmentInfoDao.insert(attachementInfoEntity);
					ILog.d(TAG, "attachmentInfoDao.insert() ");
				}
			}
		}
	}

	/**
	 * Same lookup as saveOrUpdateAttachementInfo, but when no row matches nothing is written.
	 */
	public void updateAttachementInfo(AttachementInfoEntity attachementInfoEntity)
	{
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			if (attachementInfoEntity != null)
			{
				AttachementInfoEntity tempAttachementInfo = attachmentInfoDao.getByAppPackageNameAndUrl(attachementInfoEntity.getAppId(),
						attachementInfoEntity.getAttachmentRemotePath());
				if (tempAttachementInfo != null)
				{
					ILog.d(TAG, "saveOrUpdateAttachementInfo");
					attachementInfoEntity.setAppId(tempAttachementInfo.getAppId());
					attachmentInfoDao.updateById(attachementInfoEntity);
				}
			}
		}
	}

	/**
	 * 获取根据应用包名和附件的URL
	 * 
	 * @param packageName
	 * @param attachemtUrl
	 * @return
	 */
	public AttachementInfoEntity getAttachementByAppPackageNameAndUrl(String packageName, String attachemtUrl)
	{
		// Direct pass-through to the DAO lookup by package name and remote URL.
		AttachementInfoEntity tempAttachementInfo = attachmentInfoDao.getByAppPackageNameAndUrl(packageName, attachemtUrl);
		return tempAttachementInfo;
	}

	/**
	 * 根据应用的包名获取附件
	 * 
	 * @param packageName
	 * @return
	 */
	public List<AttachementInfoEntity> getAttachementByAppPackage(String packageName)
	{
		// Returns every attachment row for the package, whatever its type.
		List<AttachementInfoEntity> tempAttachementInfoList = attachmentInfoDao.getAttachementByAppPackage(packageName);
		return tempAttachementInfoList;
	}

	/**
	 * 填充应用的详细信息 包括应用的附件服务器地址和应用的基本信息
	 * 
	 * @param appInfoTemp
	 *            待填充的应用
	 * @param appInfoEntityTemp
	 *            数据库中的应用实体
	 */
	public void detailAppInfo(AppInfo appInfoTemp, AppInfoEntity appInfoEntityTemp)
	{
		// Makes four attachment queries by package name, one per type code, on top of copying the
		// entity's columns.
		String appPackageName = appInfoEntityTemp.getPackageName();
		List<AttachementInfoEntity> apks = attachmentInfoDao.getByAppPackageNameAndType(appPackageName, "1");
		appInfoTemp.setAppId(appInfoEntityTemp.getAppId());
		appInfoTemp.setAppFilePackage(appPackageName);
		appInfoTemp.setName(appInfoEntityTemp.getAppName());
		appInfoTemp.setAppType(appInfoEntityTemp.getTypeName());
		appInfoTemp.setCertificateId(appInfoEntityTemp.getSignCertId());
		appInfoTemp.setParentTypeCode(appInfoEntityTemp.getParentType());
		if (apks != null && apks.size() > 0)
		{
			// 只取第一个APK文件
			AttachementInfoEntity attTemp = apks.get(0);
			appInfoTemp.setApkFileUrl(attTemp.getAttachmentRemotePath());
		}

		appInfoTemp.setSize(appInfoEntityTemp.getCommentSize());
		ILog.d(TAG, "appInfoEntityTemp.getCommentSize() = " + appInfoEntityTemp.getCommentSize());
		appInfoTemp.setDescription(appInfoEntityTemp.getDescription());
		appInfoTemp.setDeveloper(appInfoEntityTemp.getDeveloper());
		// intValue keeps only the low 32 bits of the long count, so a value above 2147483647 wraps
		// to a negative number.
		appInfoTemp.setDownloadCount(new Long(appInfoEntityTemp.getDownloadTimes()).intValue());
		appInfoTemp.setLanguage(appInfoEntityTemp.getLanguage());
		appInfoTemp.setSystem(appInfoEntityTemp.getMinSystem());
		// Price becomes its decimal string form; a stored 1.5 becomes "1.5".
		appInfoTemp.setPrice(String.valueOf(appInfoEntityTemp.getPrice()));
		appInfoTemp.setSize(appInfoEntityTemp.getSize());
		appInfoTemp.setUpdateVersion(appInfoEntityTemp.getUpdateVersion());
		appInfoTemp.setVersion(appInfoEntityTemp.getVersion());
		appInfoTemp.setVersionCode(appInfoEntityTemp.getVersionCode());
		appInfoTemp.setAverageScore(appInfoEntityTemp.getAverageScore());
		appInfoTemp.setOpenMode(appInfoEntityTemp.getOpMode());
		// Logo URLs come from type "2" rows with null paths dropped; with no rows the AppInfo's
		// logo list is not set here.
		List<AttachementInfoEntity> logos = attachmentInfoDao.getByAppPackageNameAndType(appPackageName, "2");
		if (logos != null && logos.size() > 0)
		{
			List<String> logoAddress = new ArrayList<String>();
			for (AttachementInfoEntity logoTemp : logos)
			{
				String url = logoTemp.getAttachmentRemotePath();
				if (url != null)
					logoAddress.add(url);
			}
			appInfoTemp.setAppLogos(logoAddress);
		}

		// Poster URLs come from type "3" rows; null paths are dropped the same way.
		List<AttachementInfoEntity> posters = attachmentInfoDao.getByAppPackageNameAndType(appPackageName, "3");
		if (posters != null && posters.size() > 0)
		{
			List<String> posterAddress = new ArrayList<String>();
			for (AttachementInfoEntity posterTemp : posters)
			{
				String url = posterTemp.getAttachmentRemotePath();
				if (url != null)
					posterAddress.add(url);
			}
			appInfoTemp.setAppPosters(posterAddress);
		}

		List<AttachementInfoEntity> screenshots = attachmentInfoDao.getByAppPackageNameAndType(appPackageName,
				"4");
		if (screenshots != null && screenshots.size() > 0)
		{
			ArrayList<String> screenShortAddress = new ArrayList<String>();
			for (AttachementInfoEntity screenshotTemp : screenshots)
			{
				String url = screenshotTemp.getAttachmentRemotePath();
				if (url != null)
					screenShortAddress.add(url);
			}
			appInfoTemp.setAppImages(screenShortAddress);
			AppStatus appStatus = new AppStatus();
			appStatus.setDownloadStatus(appInfoEntityTemp.getDownloadStatus());
			appStatus.setInstallStatus(appInfoEntityTemp.getInstallStatus());
			appStatus.setUpdateStatus(appInfoEntityTemp.getUpdateStatus());
			appInfoTemp.setAppStatus(appStatus);
		}

	}

	/**
	 * Differs from detailAppInfo: logos come from the single stored logo column, posters and
	 * screenshots are not read, open mode is not set, and AppStatus is set for every row.
	 */
	public void detailAppInfodata(AppInfo appInfoTemp, AppInfoEntity appInfoEntityTemp)
	{
		String appPackageName = appInfoEntityTemp.getPackageName();
		List<AttachementInfoEntity> apks = attachmentInfoDao.getByAppPackageNameAndType(appPackageName, "1");
		appInfoTemp.setAppId(appInfoEntityTemp.getAppId());
		appInfoTemp.setAppFilePackage(appPackageName);
		appInfoTemp.setName(appInfoEntityTemp.getAppName());
		appInfoTemp.setAppType(appInfoEntityTemp.getTypeName());
		appInfoTemp.setCertificateId(appInfoEntityTemp.getSignCertId());
		appInfoTemp.setParentTypeCode(appInfoEntityTemp.getParentType());
		if (apks != null && apks.size() > 0)
		{
			// 只取第一个APK文件
			AttachementInfoEntity attTemp = apks.get(0);
			appInfoTemp.setApkFileUrl(attTemp.getAttachmentRemotePath());
		}

		appInfoTemp.setSize(appInfoEntityTemp.getCommentSize());
		ILog.d(TAG, "appInfoEntityTemp.getCommentSize() = " + appInfoEntityTemp.getCommentSize());
		appInfoTemp.setDescription(appInfoEntityTemp.getDescription());
		appInfoTemp.setDeveloper(appInfoEntityTemp.getDeveloper());
		appInfoTemp.setDownloadCount(new Long(appInfoEntityTemp.getDownloadTimes()).intValue());
		appInfoTemp.setLanguage(appInfoEntityTemp.getLanguage());
		appInfoTemp.setSystem(appInfoEntityTemp.getMinSystem());
		appInfoTemp.setPrice(String.valueOf(appInfoEntityTemp.getPrice()));
		appInfoTemp.setSize(appInfoEntityTemp.getSize());
		appInfoTemp.setVersion(appInfoEntityTemp.getVersion());
		appInfoTemp.setUpdateVersion(appInfoEntityTemp.getUpdateVersion());
		appInfoTemp.setVersionCode(appInfoEntityTemp.getVersionCode());
		appInfoTemp.setAverageScore(appInfoEntityTemp.getAverageScore());
		// The certificate id ends up as the entity's getCertificateId value, the column
		// insertAppInfo and insertAppDetailInfo fill.
		appInfoTemp.setCertificateId(appInfoEntityTemp.getCertificateId());
		List<String> applogos = new ArrayList<String>();
		// A null logo column gives a one-element list holding null.
		applogos.add(appInfoEntityTemp.getAppLogos());
		appInfoTemp.setAppLogos(applogos);
		AppStatus appStatus = new AppStatus();
		appStatus.setDownloadStatus(appInfoEntityTemp.getDownloadStatus());
		appStatus.setInstallStatus(appInfoEntityTemp.getInstallStatus());
		appStatus.setUpdateStatus(appInfoEntityTemp.getUpdateStatus());
		appInfoTemp.setAppStatus(appStatus);

	}

	/***
	 * 清除本地存储应用信息及附件
	 * 
	 * @param appInfo
	 * @return
	 */
	public int removeAppInfoAndAttachemt(AppInfo appInfo)
	{
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			int ret = 0;
			String packName = appInfo.getAppFilePackage();
			// Returns the number of app rows deleted; the attachment delete's count is ignored.
			ret = appInfoDao.delete("c_package_name", packName);
			attachmentInfoDao.delete("c_app_id", packName);
			return ret;
		}
	}

	/***
	 * 清除本地存储应用信息
	 * 
	 * @param appInfo
	 * @return
	 */
	public int removeAppInfo(AppInfo appInfo)
	{
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			int ret = 0;
			String packName = appInfo.getAppFilePackage();
			// Deletes through deleteAppinfo and leaves the package's attachment rows in place.
			ret = appInfoDao.deleteAppinfo("c_package_name", packName);
			return ret;
		}
	}

	/***
	 * 恢复所有下载，安装等状态的应用
	 */
	public void recoverAppStatus()
	{
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			ContentValues setKeyValues = new ContentValues();
			setKeyValues.put("c_download_status", "3");
			// Download status "1" and "4" rows are both reset to "3"; c_download_order is not
			// touched.
			appInfoDao.update(setKeyValues, "c_download_status", "1");
			appInfoDao.update(setKeyValues, "c_download_status", "4");
			// Clearing is needed because the same ContentValues is reused; without it the
			// install-status updates below would also set c_download_status to "3".
			setKeyValues.clear();

			setKeyValues.put("c_install_status", "1");
			// Install status "3" and "4" rows are both reset to "1".
			appInfoDao.update(setKeyValues, "c_install_status", "3");
			appInfoDao.update(setKeyValues, "c_install_status", "4");
		}
	}

	/**
	 * 获取我的应用中的全部已安装明细，用逗号分割 得到应用管理中需要判断更新的URL连接
	 * 
	 * @return
	 */
	public String getOnlineAppUpdateRquestUri()
	{
		StringBuffer appId = new StringBuffer();
		StringBuffer appPackageNames = new StringBuffer();
		List<AppInfo> updateAlbeList = getMyInstalledNotIgnoreAppInfos();
		// Returns null when nothing matches, so callers must handle a null URL.
		if (updateAlbeList.size() == 0)
			return null;
		// Comma-joins ids and package names with no trailing comma; ids 11 and 12 for packages p.a
		// and p.b give "appIds=11,12&appPackageNames=p.a,p.b".
		for (int i = 0; i < updateAlbeList.size(); i++)
		{
			AppInfo appInfo = updateAlbeList.get(i);
			if (i == (updateAlbeList.size() - 1))
			{
				appId.append(appInfo.getAppId());
				appPackageNames.append(appInfo.getAppFilePackage());
			} else
			{
				appId.append(appInfo.getAppId() + ",");
				appPackageNames.append(appInfo.getAppFilePackage() + ",");
			}
		}
		String appIdStr = appId.toString();
		String appPackageNameStr = appPackageNames.toString();

		// Values are appended as they are, without URL encoding, after the fixed base from
		// Constant.URLUtil.sAPP_UPDATE_LIST.
		String path = Constant.URLUtil.sAPP_UPDATE_LIST + "appIds=" + appIdStr + "&appPackageNames=" + appPackageNameStr;
		ILog.d(TAG, "path " + path);
		return path;
	}

	public String getOnlineAppUpdateRquestUri(String collection)
	{
		StringBuffer appId = new StringBuffer();
		StringBuffer appPackageNames = new StringBuffer();
		// Same join as the no-argument version, limited to rows whose c_ptype_name equals
		// collection.
		List<AppInfo> updateAlbeList = getMyInstalledNotIgnoreAppInfos(collection);
		if (updateAlbeList.size() == 0)
			return null;
		for (int i = 0; i < updateAlbeList.size(); i++)
		{
			AppInfo appInfo = updateAlbeList.get(i);
			if (i == (updateAlbeList.size() - 1))
			{
				appId.append(appInfo.getAppId());
				appPackageNames.append(appInfo.getAppFilePackage());
			} else
			{
				appId.append(appInfo.getAppId() + ",");
				appPackageNames.append(appInfo.getAppFilePackage() + ",");
			}
		}
		String appIdStr = appId.toString();
		String appPackageNameStr = appPackageNames.toString();

		String path = Constant.URLUtil.sAPP_UPDATE_LIST + "appIds=" + appIdStr + "&appPackageNames=" + appPackageNameStr;
		ILog.d(TAG, "path " + path);
		return path;
	}

	public void deleteErrorFile(File file)
	{

		// The boolean result of delete is discarded; a null file throws NullPointerException.
		if (file.exists())
		{
			file.delete();
		}

	}

	/**
	 * Exposes the shared DAO; calls made through it directly do not take SQLITE_WRITE_LOCK.
	 */
	public AppInfoDao getAppInfoDao()
	{
		return appInfoDao;
	}

	public AttachmentInfoDao getAttachmentInfoDao()
	{
		return attachmentInfoDao;
	}

	/***
	 * 批量保存安装信息
	 * 
	 * @param entitys
	 * @return
	 */
	public boolean saveAppInfoByBatch(List<AppInfoEntity> entitys)
	{
		// Runs the batch insert under the write lock and returns whatever insertByBatch reports.
		synchronized (AppManagerService.SQLITE_WRITE_LOCK)
		{
			boolean result = appInfoDao.insertByBatch(entitys);
			return result;
		}
	}

	/***
	 * 保存单个应用信息
	 * 
	 * @param entity
	 * @return
	 */
	public boolean saveAppInfo(AppInfoEntity entity)
	{
		// Inserts the entity as given, with no status defaults and no write lock; true when insert
		// returns a positive value.
		return appInfoDao.insert(entity) > 0;
	}
}
