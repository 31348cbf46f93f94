/*
 * Parses the list of apps that have updates into GetUpdateAppListResponse, without looking at
 * local data. Status 0 fills the page fields and the Gson-decoded AppInfo list and sets code 1.
 * Any other status sets -1, and a parse error sets -4.
 */
package com.lorretec.appstore.operatadata;

import android.content.Context;

import com.lorretec.appstore.bean.AppInfo;
import com.lorretec.appstore.bean.GetUpdateAppListResponse;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OperataUpdateAppList extends OperataData<GetUpdateAppListResponse> {
	private String TAG = "OperataAppListForAppType";
	private Context mContext;

	public OperataUpdateAppList(String url, Context context) {
		mUrl = url;
		mContext = context;
	}

	@Override
	public void operateBody(JSONObject responseJSON) {
		try {
			// A null body leaves mResult untouched.
			if (responseJSON != null) {
				GetUpdateAppListResponse responseData = new GetUpdateAppListResponse();
				int respseStatus = responseJSON.getInt("respseStatus");
				String respseDesc = responseJSON.getString("respseDesc");
				responseData.setRespseStatus(respseStatus);
				responseData.setRespseDesc(respseDesc);
				// Every status other than 0 returns early and is reported as a failure.
				if (respseStatus != 0) {
					mResult.setResultCode(-1);
					return;
				}
				// Only status 0 reaches this point, so the page data and list are filled in.
				if (respseStatus == 0) {
					JSONObject resultObject = responseJSON.getJSONObject("resultObject");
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
					// getString supplies the list text for Gson; a missing key throws and becomes
					// code -4.
					String resultList = resultObject.getString("resultList");

					// When hasText is false the list stays unset, yet the result still reports
					// code 1.
					if (StringUtils.hasText(resultList)) {
						Type listType = new TypeToken<ArrayList<AppInfo>>() {
						}.getType();
						Gson gson = new Gson();
						List<AppInfo> appList = gson.fromJson(resultList, listType);
						responseData.setResultList(appList);
					}
				}
				// The response object itself becomes the result data, so callers read both the
				// page fields and the list from it.
				mResult.setData(responseData);
				mResult.setResultCode(1);
			}
		} catch (Exception e) {
			// Catches JSON errors such as a missing key or wrong type, and Gson decoding failures;
			// no data from this call is stored.
			mResult.setResultCode(-4);
			String message = "Json parse error";
			if (e != null) {
				message = e.getMessage();
			}
			ILog.d(TAG, "Exception = " + message);
		}

	}
}
