/*
 * Parses the paged "you like" list response into a GetAppListForAppTypeResponse, the same response
 * type the app-type list uses, and stores it in the inherited mResult. For status 0 it reads the
 * paging fields, deserialises resultList with Gson and passes it through adapterAppStatusBy. That
 * method merges in local install state from a MyAppInfoService created on each call from mContext.
 * Codes are 1 for success, -1 for status 1 and -4 for any exception; a null body or any other
 * status sets nothing.
 */
package com.lorretec.appstore.operatadata;

import android.content.Context;
import android.os.SystemClock;

import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.AppStatus;
import com.lorretec.appstore.bean.GetAppListForAppTypeResponse;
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

public class OperataAppListForYouLike extends
        OperataData<GetAppListForAppTypeResponse> {
    /**
     * Log lines from this class carry the same tag string as the app-type list.
     */
    private String TAG = "OperataAppListForAppType";
    private Context mContext;

    public OperataAppListForYouLike(String url, Context context) {
        this.mUrl = url;
        this.mContext = context;
    }

    @Override
    public void operateBody(JSONObject body) {
        ILog.i("AppStore", "OperataAppListForYouLike operateBody start ");
        if (body != null) {
            ILog.i("AppStore", "OperataAppListForYouLike body != null ");
            try {
                GetAppListForAppTypeResponse responseData = new GetAppListForAppTypeResponse();

                int respseStatus = 1;
                String respseDesc = null;

                respseStatus = body.getInt("respseStatus");
                respseDesc = body.getString("respseDesc");
                // Unlike the app-type list, there is no status 3 branch and the first page is not
                // cached.
                if (respseStatus == 1) {
                    mResult.setResultCode(-1);

                } else if (respseStatus == 0) {

                    JSONObject resultObject = body
                            .getJSONObject("resultObject");
                    boolean hasNextPage = resultObject
                            .getBoolean("hasNextPage");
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
                    // An empty string skips deserialisation; status 0 still ends with code 1 and
                    // no list set.
                    String resultList = resultObject.getString("resultList");
                    if (StringUtils.hasText(resultList)) {
                        Type listType = new TypeToken<ArrayList<AppInfo>>() {
                        }.getType();
                        List<AppInfo> appList = new Gson().fromJson(
                                resultList, listType);
                        responseData.setResultList(adapterAppStatusBy(appList));
                    }
                    mResult.setData(responseData);
                    mResult.setResultCode(1);

                }
            } catch (Exception e) {
                mResult.setResultCode(-4);
                String msg = e == null ? "Json parse error" : e.getMessage();
                ILog.d(TAG, "Exception = " + msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds local state to each app in place and returns the same list: null comes back as null,
     * and an empty list skips the database queries and builds no service.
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
                    // Version codes are compared as strings, so any difference counts as an update
                    // whichever is newer. For example, installed "7" and server "5" still store
                    // status "2" with the server version name, and the write repeats on every call
                    // while the codes differ.
                    if (entity != null && !entity.getVersionCode().equals(ai.getVersionCode())) {
                        ai.setOldVersion(entity.getVersion());
                        myAppInfoService.updateAppUpdateStatusAndVersionByPackageName(ai.getAppFilePackage(),
                                "2", ai.getVersion());
                    }
                    for (AppInfo temp : installedApps) {
                        // A null package name in the installed list throws here; entity is null
                        // for an installed but ignored app, which gets no status.
                        if (entity != null && temp.getAppFilePackage().equals(ai.getAppFilePackage())) {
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
            // currentThreadTimeMillis measures this thread's CPU time, so the logged duration
            // leaves out time spent blocked, such as waiting on database I/O.
            long end = SystemClock.currentThreadTimeMillis();
            ILog.d(TAG, "duration = " + (end - start));
        }
        return appInfos;
    }

}
