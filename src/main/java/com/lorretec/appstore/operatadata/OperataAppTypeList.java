/*
 * Parses the app category list response into a GetAppTypeListResponse held by the inherited
 * mResult, and caches the raw body JSON under a key derived from the URL. Status 1 gives -1,
 * status 0 gives 1 with the parsed AppType list, a null body gives -2 and any exception gives -4.
 */
package com.lorretec.appstore.operatadata;

import com.lorretec.appstore.bean.AppType;
import com.lorretec.appstore.bean.GetAppTypeListResponse;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.JsonDataCacheUtil;
import com.lorretec.appstore.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OperataAppTypeList extends OperataData<GetAppTypeListResponse> {
	private String TAG = OperataAppTypeList.class.getSimpleName();

	public OperataAppTypeList(String url) {
		this.mUrl = url;
	}

	@Override
	public void operateBody(JSONObject body) {
		if (body != null) {
			try {
				GetAppTypeListResponse responseData = new GetAppTypeListResponse();
				int respseStatus = body.getInt("respseStatus");
				String respseDesc = body.getString("respseDesc");

				// Status and description are set before branching, but responseData reaches
				// mResult only on status 0.
				responseData.setRespseStatus(respseStatus);
				responseData.setRespseDesc(respseDesc);

				if (respseStatus == 1) {
					mResult.setResultCode(-1);
				} else if (respseStatus == 0) {
					String resultList = body.getString("resultObject");
					if (StringUtils.hasText(resultList)) {
						Type listType = new TypeToken<ArrayList<AppType>>() {
						}.getType();
						List<AppType> appTypeList = new Gson().fromJson(
								resultList, listType);
						responseData.setAppTypeList(appTypeList);
						// Unlike the paged lists, every non-empty successful response is cached,
						// keyed by the decimal hashCode of the URL.
						JsonDataCacheUtil.savaJsonData(body.toString(), String.valueOf(mUrl.hashCode()));
					}

					mResult.setData(responseData);
					mResult.setResultCode(1);
				}
			} catch (Exception e) {
				mResult.setResultCode(-4);
				String msg = e == null ? "Json parse error" : e.getMessage();
				ILog.d(TAG, "Exception = " + msg);
			}
		} else {
			mResult.setResultCode(-2);
		}
	}
}
