/*
 * Parses the app-recommendation response into a GetAppRecommendPanelListResponse. Status 0 fills
 * the page fields and a Gson-decoded RecommendList array, writes the raw JSON to the "recommend"
 * cache file and sets code 1. Status 1 sets -1, and any parse error sets -4. Other statuses leave
 * mResult as it was.
 */
package com.lorretec.appstore.operatadata;

import com.lorretec.appstore.bean.GetAppRecommendPanelListResponse;
import com.lorretec.appstore.bean.RecommendList;
import com.lorretec.appstore.utils.ILog;
import com.lorretec.appstore.utils.JsonDataCacheUtil;
import com.lorretec.appstore.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/** 处理软件推荐接口 **/
public class OperataRecommendList extends OperataData<GetAppRecommendPanelListResponse> {
	private String TAG = "OperataRecommendList";
	/**
	 * Name of the cache file that JsonDataCacheUtil.savaJsonData receives together with the whole
	 * response text.
	 */
	private static final String FILE_NAME = "recommend";

	@Override
	public void operateBody(JSONObject responseJSON) {
		if (responseJSON != null) {
			try {
				GetAppRecommendPanelListResponse responseData = new GetAppRecommendPanelListResponse();
				int respseStatus = responseJSON.getInt("respseStatus");
				String respseDesc = responseJSON.getString("respseDesc");
				responseData.setRespseStatus(respseStatus);
				responseData.setRespseDesc(respseDesc);
				// 从服务器获取的软件列表为空或异常
				if (respseStatus == 1) {
					mResult.setResultCode(-1);
					return;
				}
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
					// The list is taken as text and decoded by Gson separately; a missing key
					// makes getString throw, which ends in code -4.
					String resultList = resultObject.getString("resultList");

					// When hasText is false the list stays unset, yet the call still caches the
					// response and reports code 1.
					if (StringUtils.hasText(resultList)) {
						Type listType = new TypeToken<ArrayList<RecommendList>>() {
						}.getType();
						Gson gson = new Gson();
						ArrayList<RecommendList> mRecommendList = gson.fromJson(resultList, listType);
						responseData.setResultList(mRecommendList);
					}

					// The whole response, not only resultList, is cached before the result is
					// marked successful.
					JsonDataCacheUtil.savaJsonData(responseJSON.toString(), FILE_NAME);
					mResult.setData(responseData);
					mResult.setResultCode(1);
				}

			} catch (Exception e) {
				// Any exception, including a missing key or wrong type, sets -4 without storing
				// data from this call.
				mResult.setResultCode(-4);
				String message = "Json parse error";
				if (e != null) {
					message = e.getMessage();
				}
				ILog.d(TAG, "Exception = " + message);
			}

		}
	}

	/**
	 * Only the URL is stored; the request itself is sent later by operateServerData.
	 */
	public OperataRecommendList(String url) {
		super();
		mUrl = url;
	}

}
