/*
 * Turns a paged app-list JSON response from the store server into AppInfo objects and adds local
 * install data to each one. isAvailable gates every parse and AppResolve maps one list entry.
 * resolve and resolveUpdateJson first copy the "resultObject" paging fields into this instance,
 * then walk "resultList". For each entry, the package name is looked up in the map from
 * MyAppInfoService.getInstallNotIgnoreApps, which supplies an old version string when version
 * codes differ and the download, install and update status. resolve appends to the instance list
 * across calls, so clear() must run before loading a fresh list; resolveUpdateJson returns a new
 * list instead.
 */
package com.lorretec.appstore.utils;

import android.content.Context;

import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.AppStatus;
import com.lorretec.appstore.database.AppInfoEntity;
import com.lorretec.appstore.database.MyAppInfoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析应用列表的json数据
 */
public class AppInfoResolve {

	// 当前页
	private int mCurrentPage;

	// 页面大小
	private int mPageSize;

	// 总记录行数
	private int mTotalCount;

	// 总页数
	private int mTotalPage;

	// 是否有前一页
	private boolean mHasPrePage;
	// 是否有后一页
	private boolean mHasNextPage;

	// 应用列表
	private List<AppInfo> mAppInfos = new ArrayList<AppInfo>();

	/**
	 * Used only to construct MyAppInfoService when a response holds at least one entry.
	 */
	private Context mContext;

	public AppInfoResolve(Context context) {
		mContext = context;
	}

	/**
	 * Returns the internal list itself, so the caller sees later resolve and clear calls through
	 * this reference, and its own changes alter the stored list.
	 */
	public List<AppInfo> getAllAppInfo() {
		return mAppInfos;
	}

	/**
	 * Index must be in [0, size); the list grows only through resolve.
	 */
	public AppInfo getAppInfo(int i) {
		return mAppInfos.get(i);
	}

	/**
	 * Needed between loads when the caller wants a fresh list, because resolve appends rather than
	 * replaces.
	 */
	public void clear() {
		mAppInfos.clear();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	public int getTotalPage() {
		return mTotalPage;
	}

	public boolean hasPrePage() {
		return mHasPrePage;
	}

	public boolean hasNextPage() {
		return mHasNextPage;
	}

	/**
	 * 检测json数据有效性
	 * 
	 * @param json
	 * @return true 有效，false 无效
	 */
	public boolean isAvailable(JSONObject json) {
		// Starts false, so a null object, a missing "respseStatus" key or a status of exactly 1
		// all report the response as unusable.
		boolean bFlag = false;

		if (json != null) {
			String respseStatus;
			try {
				respseStatus = json.getString("respseStatus");
				// The status arrives as a string and is parsed; any value other than 1, such as
				// "0", marks the response usable.
				if (Integer.parseInt(respseStatus) != 1) {
					bFlag = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bFlag;
	}

	/**
	 * 解析json数据
	 * 
	 * @param json
	 * @return 0 成功 ，非0 失败
	 */
	public int resolve(JSONObject json) {
		// Stays 1 on every failure path and becomes 0 only after the whole list has been walked.
		int result = 1;
		JSONArray infos;
		if (!isAvailable(json)) {
			return result;
		}
		JSONObject obj = null;
		try {
			// 解析 resultObject结果
			obj = json.getJSONObject("resultObject");

			// Paging fields are written as they are read, so if a later key such as "resultList"
			// is missing, the fields already parsed keep their new values while the list stays
			// unchanged.
			mCurrentPage = Integer.parseInt(obj.getString("currentPage"));
			mPageSize = Integer.parseInt(obj.getString("pageSize"));
			mTotalCount = Integer.parseInt(obj.getString("totalCount"));
			mTotalPage = Integer.parseInt(obj.getString("totalPage"));

			mHasPrePage = Boolean.parseBoolean(obj.getString("hasPrePage"));
			mHasNextPage = Boolean.parseBoolean(obj.getString("hasNextPage"));

			infos = obj.getJSONArray("resultList"); // 获取结果list
		} catch (JSONException e1) {
			e1.printStackTrace();
			return result;
		}
		try {
			int counts = infos.length();
			Map<String, AppInfoEntity> appInfoMap = new HashMap<String, AppInfoEntity>();
			List<AppInfo> list = new ArrayList<AppInfo>();
			// The database is opened only when there are entries to match; for an empty list both
			// lookups stay empty and nothing is appended.
			if (counts > 0) {
				MyAppInfoService myAppInfoService = new MyAppInfoService(
						mContext);
				appInfoMap = myAppInfoService.getInstallNotIgnoreApps();
				list = myAppInfoService.getMyInstalledAppInfos();
			}
			for (int index = 0; index < counts; ++index) {
				AppInfo ai = AppResolve(infos.getJSONObject(index));
				AppInfoEntity tempAppInfoEntity = appInfoMap.get(ai
						.getAppFilePackage());
				if (tempAppInfoEntity != null) {
					// Version codes are compared as strings, so "10" and "010" count as different
					// and produce an old version.
					if (!tempAppInfoEntity.getVersionCode().equals(
							ai.getVersionCode())) {
						ai.setOldVersion(tempAppInfoEntity.getVersion());
						ILog.d("AppInfoResolve",
								"oldVersion =" + ai.getOldVersion());
					}
				}
				// Status is attached only when the package is both in the not-ignored map and in
				// the installed app list; the loop stops at the first matching package.
				for (AppInfo temp : list) {
					if (tempAppInfoEntity != null && temp.getAppFilePackage().equals(
							ai.getAppFilePackage())) {
						AppStatus appStatus = new AppStatus();
						appStatus.setDownloadStatus(tempAppInfoEntity.getDownloadStatus());
						appStatus.setInstallStatus(tempAppInfoEntity.getInstallStatus());
						appStatus.setUpdateStatus(tempAppInfoEntity.getUpdateStatus());
						ai.setAppStatus(appStatus);
						break;
					}
				}
				// Entries appended before an exception in a later entry stay in the list even
				// though the method then returns 1.
				mAppInfos.add(ai);
			}

			result = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same parsing and version check as resolve, but results go into a new list returned to the
	 * caller and the instance list is left untouched; the paging fields are still overwritten.
	 */
	public List<AppInfo> resolveUpdateJson(JSONObject json, String appCollection) {
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		if (!isAvailable(json)) {
			return appInfos;
		}
		JSONArray infos;
		JSONObject obj = null;
		try {
			obj = json.getJSONObject("resultObject");

			mCurrentPage = Integer.parseInt(obj.getString("currentPage"));
			mPageSize = Integer.parseInt(obj.getString("pageSize"));
			mTotalCount = Integer.parseInt(obj.getString("totalCount"));
			mTotalPage = Integer.parseInt(obj.getString("totalPage"));

			mHasPrePage = Boolean.parseBoolean(obj.getString("hasPrePage"));
			mHasNextPage = Boolean.parseBoolean(obj.getString("hasNextPage"));

			infos = obj.getJSONArray("resultList");
		} catch (JSONException e1) {
			e1.printStackTrace();
			return appInfos;
		}
		try {
			int counts = infos.length();
			Map<String, AppInfoEntity> appInfoMap = new HashMap<String, AppInfoEntity>();
			if (counts > 0) {
				MyAppInfoService myAppInfoService = new MyAppInfoService(
						mContext);
				appInfoMap = myAppInfoService.getInstallNotIgnoreApps();
			}
			for (int i = 0; i < counts; ++i) {
				AppInfo ai = AppResolve(infos.getJSONObject(i));
				AppInfoEntity tempAppInfoEntity = appInfoMap.get(ai
						.getAppFilePackage());
				if (tempAppInfoEntity != null) {
					if (!tempAppInfoEntity.getVersionCode().equals(
							ai.getVersionCode())) {
						ai.setOldVersion(tempAppInfoEntity.getVersion());
						ILog.d("AppInfoResolve",
								"oldVersion =" + ai.getOldVersion());
					}
				}
				// Unlike resolve, status is copied whenever the package is in the not-ignored map,
				// without checking the installed app list.
				if (tempAppInfoEntity != null) {
					AppStatus appStatus = new AppStatus();
					appStatus.setDownloadStatus(tempAppInfoEntity.getDownloadStatus());
					appStatus.setInstallStatus(tempAppInfoEntity.getInstallStatus());
					appStatus.setUpdateStatus(tempAppInfoEntity.getUpdateStatus());
					ai.setAppStatus(appStatus);
				}
				appInfos.add(ai);
			}
		} catch (Exception e) {
			// On a failure partway through the list, the entries parsed so far are still returned.
			e.printStackTrace();
		}

		return appInfos;
	}

	/**
	 * 解析单个AppInfo数据
	 * 
	 * @param info
	 * @return
	 */
	public AppInfo AppResolve(JSONObject info) {
		// Returns null only for a null argument.
		if (null == info) {
			return null;
		}
		AppInfo ai = new AppInfo();
		// A JSONException partway through leaves the remaining fields at their AppInfo defaults
		// and still returns the object; failures from the number parsing below are not caught here
		// and reach the caller's catch.
		try {
			String mId = info.getString("appId");
			String mPackName = info.getString("appFilePackage");
			String mAppName = info.getString("name");
			String mTypeName = info.getString("appType");
			String mUrl = info.getString("apkFileUrl");
			String signCertId = info.getString("certificateId");

			ai.setAppId(mId);
			ai.setAppFilePackage(mPackName);
			ai.setName(mAppName);
			ai.setAppType(mTypeName);
			ai.setApkFileUrl(mUrl);
			ai.setCertificateId(signCertId);

			// Counts and size arrive as strings and are parsed, so "1024" becomes 1024;
			// averageScore is read with getDouble instead.
			ai.setCommentCount(Long.parseLong(info.getString("commentCount")));
			ai.setDeveloper(info.getString("developer"));
			ai.setDownloadCount(Integer.parseInt(info.getString("downloadCount")));
			ai.setLanguage(info.getString("language"));
			ai.setSystem(info.getString("system"));
			ai.setPrice(info.getString("price"));
			ai.setSize(Long.parseLong(info.getString("size")));
			ai.setVersion(info.getString("version"));
			ai.setVersionCode(info.getString("versionCode"));
			ai.setDescription(info.getString("description"));
			ai.setAverageScore(info.getDouble("averageScore"));

			// 解析应用Logo
			JSONArray urls = info.getJSONArray("appLogos");
			// Each image array is copied element by element in server order; an empty array gives
			// an empty list, while a missing key ends parsing through the JSONException path.
			int counts = urls.length();
			List<String> logoList = new ArrayList<String>();
			for (int i = 0; i < counts; ++i) {
				logoList.add(urls.getString(i));
			}
			ai.setAppLogos(logoList);

			// 解析应用海报Poster
			urls = info.getJSONArray("appPosters");
			counts = urls.length();
			List<String> mPosterList = new ArrayList<String>();
			for (int i = 0; i < counts; ++i) {
				mPosterList.add(urls.getString(i));
			}
			ai.setAppPosters(mPosterList);

			// 解析应用截图
			urls = info.getJSONArray("appImages");
			counts = urls.length();
			ArrayList<String> mScreenList = new ArrayList<String>();
			for (int i = 0; i < counts; ++i) {
				mScreenList.add(urls.getString(i));
			}
			ai.setAppImages(mScreenList);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return ai;
	}
}
