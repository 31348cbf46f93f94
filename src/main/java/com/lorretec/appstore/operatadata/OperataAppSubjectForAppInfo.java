/*
 * Parses a paged app subject response into a GetAppSubjectResponse held by the inherited mResult.
 * For status 0 it copies the paging fields, deserialises resultList into AppInfo objects with Gson
 * and adds local install, download and update state through adapterAppStatusBy. That method builds
 * a MyAppInfoService from mContext on each call. Codes are 1 for success, -1 for status 1 and -4
 * for any exception; a null body or any other status leaves mResult unchanged.
 */
package com.lorretec.appstore.operatadata;

import android.content.Context;
import android.os.SystemClock;

import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.AppStatus;
import com.lorretec.appstore.bean.GetAppSubjectResponse;
import com.lorretec.appstore.database.AppInfoEntity;
import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OperataAppSubjectForAppInfo extends
        OperataData<GetAppSubjectResponse> {
    /**
     * Log lines from this class carry the same tag string as the app-type list.
     */
    private String TAG = "OperataAppListForAppType";
    private Context mContext;

    public OperataAppSubjectForAppInfo(String url, Context context) {
        this.mUrl = url;
        this.mContext = context;
    }

    @Override
    public void operateBody(JSONObject body) {
        if (body != null) {
            try {
                GetAppSubjectResponse responseData = new GetAppSubjectResponse();

                int respseStatus = 1;
                String respseDesc = null;

                respseStatus = body.getInt("respseStatus");
                respseDesc = body.getString("respseDesc");
                // Both the error and the success branch log at error level, so these lines appear
                // in normal runs.
                if (respseStatus == 1) {
                    mResult.setResultCode(-1);
                    ILog.e(TAG, "---respseStatus == 1----ERROR--");

                } else if (respseStatus == 0) {
                    ILog.e(TAG, "---respseStatus == 0----OK--");
                    JSONObject resultObject = body.getJSONObject("resultObject");
                    boolean hasNextPage = resultObject.getBoolean("hasNextPage");
                    boolean hasPrePage = resultObject.getBoolean("hasPrePage");
                    int currentPage = resultObject.getInt("currentPage");
                    int totalPage = resultObject.getInt("totalPage");
                    int totalCount = resultObject.getInt("totalCount");
                    int pageSize = resultObject.getInt("pageSize");
                    responseData.setRespseStatus(respseStatus);
                    responseData.setRespseDesc(respseDesc);
                    responseData.setHasNextPage(hasNextPage);
                    responseData.setHasPrePage(hasPrePage);
                    responseData.setCurrentPage(currentPage);
                    responseData.setTotalCount(totalCount);
                    responseData.setTotalPage(totalPage);
                    responseData.setPageSize(pageSize);

                    // getString throws when resultList is absent, which lands in the catch below
                    // as -4; an empty string instead gives code 1 with no list.
                    String resultList = resultObject.getString("resultList");
                    if (StringUtils.hasText(resultList)) {
                        Type listType = new TypeToken<ArrayList<AppInfo>>() {
                        }.getType();
                        List<AppInfo> appList = new Gson().fromJson(resultList, listType);
                        responseData.setResultList(adapterAppStatusBy(appList));
                    }
                    mResult.setData(responseData);
                    mResult.setResultCode(1);
                }
            } catch (Exception e) {
                mResult.setResultCode(-4);
                String msg = e == null ? "Json parse error" : e.getMessage();
                ILog.d(TAG, "Exception = " + msg);
            }
        }
    }

    /**
     * Works in place on the given list and returns it: null stays null, and an empty list skips
     * the database queries.
     */
    private List<AppInfo> adapterAppStatusBy(List<AppInfo> appInfos) {
        long start = SystemClock.currentThreadTimeMillis();
        if (appInfos == null) {
            appInfos = null;
        } else {
            int counts = appInfos.size();
            if (counts > 0) {
                MyAppInfoService myAppInfoService = new MyAppInfoService(mContext);
                Map<String, AppInfoEntity> appInfoMap = myAppInfoService.getInstallNotIgnoreApps();
                List<AppInfo> installedApps = myAppInfoService.getMyInstalledAppInfos();
                for (int i = 0; i < counts; i++) {
                    AppInfo ai = appInfos.get(i);
                    AppInfoEntity entity = appInfoMap.get(ai.getAppFilePackage());
                    // Codes are compared as strings, so installed "10" against server "9" still
                    // marks an update. oldVersion becomes the installed version name, and the
                    // stored row gets status "2" and the server's version name on every call while
                    // they differ.
                    if (entity != null && !entity.getVersionCode().equals(ai.getVersionCode())) {
                        ai.setOldVersion(entity.getVersion());
                        myAppInfoService.updateAppUpdateStatusAndVersionByPackageName(ai.getAppFilePackage(),
                                "2", ai.getVersion());
                    }
                    // The status fields copied here come from the same entity that was just looked
                    // up by package name, not from the installed-list entry.
                    for (AppInfo temp : installedApps) {
                        // Throws when an installed package has a null name; the caller turns this
                        // into -4. Ignored packages have no entity and keep no status.
                        if (temp.getAppFilePackage().equals(ai.getAppFilePackage()) && entity != null) {
                            AppStatus appStatus = new AppStatus();
                            appStatus.setDownloadStatus(entity.getDownloadStatus());
                            appStatus.setInstallStatus(entity.getInstallStatus());
                            appStatus.setUpdateStatus(entity.getUpdateStatus());
                            ai.setAppStatus(appStatus);
                            break;
                        }
                    }
                }
            }
            // currentThreadTimeMillis is CPU time of this thread, so the logged duration leaves
            // out time spent blocked on the database.
            long end = SystemClock.currentThreadTimeMillis();
            ILog.d(TAG, "duration = " + (end - start));
        }
        return appInfos;
    }

}
