/*
 * Sends one HTTP request to mUrl and turns the outcome into a TaskResult whose result code tells
 * the caller what happened. operateServerData chooses POST or GET and passes a parsed JSON body to
 * the subclass's operateBody. It maps a missing response or missing JSON, and each caught
 * exception type, to its own negative code. Subclasses set mUrl in their constructor and write
 * data and code 1 into mResult on success. The same mResult object is returned from every call on
 * an instance, so a second call writes into the result of the first.
 */
package com.lorretec.appstore.operatadata;

import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.exception.HttpResponseException;
import com.lorretec.appstore.exception.IllegalUrlException;
import com.lorretec.appstore.exception.ServerException;
import com.lorretec.appstore.http.Response;
import com.lorretec.appstore.task.TaskResult;
import com.lorretec.appstore.utils.ILog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** http数据处理抽象基类，所以的json接口均需求继承 **/
public abstract class OperataData<T> {
	private static final String LOG_TAG = "OperataData";
	protected TaskResult<T> mResult = new TaskResult<T>();
	protected String mUrl = "";

	public abstract void operateBody(JSONObject responseJSON);

	/**
	 * Code -1 means the request was not sent or the body could not be read as JSON; message may be
	 * null.
	 */
	public void operateFailed(String message) {
		mResult.setResultCode(-1);
		mResult.setMsg(message);

	}

	/**
	 * Code -3 marks a request that produced no response object; e may be null.
	 */
	public void operateError(Exception e) {
		mResult.setResultCode(-3);
		mResult.setException(e);

	}

	/**
	 * Called by operateServerData with -5 for IOException, -8 for IllegalUrlException, -7 for
	 * ServerException and -9 for HttpResponseException.
	 */
	public void operateException(Exception e, int code) {
		mResult.setResultCode(code);
		mResult.setException(e);

	}

	/*
	 *
	 * http请求并处理返回的json,网络异常处理等
	 ***/
	public TaskResult<T> operateServerData(ArrayList<BasicNameValuePair> params, String postOrGet) {
		Response response = null;
		try {
			// postOrGet is compared case-sensitively; any other value sends nothing, leaves
			// response null and so ends in operateError with -3.
			if (postOrGet.equals("POST")) {
				// 有post后台提交方式要提交的内容为空的时候无需连接网络直接返回
				if (params == null || params.equals("")) {
					operateFailed(null);
					return mResult;
				}
				response = AppStoreApplication.getHttpClient().post(mUrl, params);
			} else if (postOrGet.equals("GET")) {
				ILog.i(LOG_TAG, "mUrl = " + mUrl);
				response = AppStoreApplication.getHttpClient().get(mUrl);
			}

			if (response != null) {
				ILog.i(LOG_TAG, "response != null ");
				JSONObject responseJSON = response.asJSONObject();
				if (responseJSON != null) {
					ILog.i(LOG_TAG, "responseJSON != null");
					operateBody(responseJSON);
				} else {
					ILog.i(LOG_TAG, "responseJSON == null");
					operateFailed(null);
				}
			} else {
				ILog.i(LOG_TAG, "response == null ");
				operateError(null);
			}
		} catch (ClientProtocolException e) {
			ILog.e(LOG_TAG, "ClientProtocolException:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			operateException(e, -5);
			ILog.e(LOG_TAG, "-5;IOException:" + e.getMessage());
			e.printStackTrace();
		} catch (IllegalUrlException e) {
			operateException(e, -8);
			ILog.e(LOG_TAG, "-8;IllegalUrlException:" + e.getMessage());
			e.printStackTrace();
		} catch (ServerException e) {
			operateException(e, -7);
			ILog.e(LOG_TAG, "-7;ServerException:" + e.getMessage());
			e.printStackTrace();
		} catch (HttpResponseException e) {
			operateException(e, -9);
			ILog.e(LOG_TAG, "-9;HttpResponseException:" + e.getMessage());
			e.printStackTrace();
		} finally {
			// This runs after success and after a caught exception alike, so any connection that
			// was obtained is closed.
			if (response != null)
				response.clolseConn();
		}
		ILog.i(LOG_TAG, "mResult.getResultCode() = " + mResult.getResultCode());
		return mResult;
	}

	public static String operateErrorCode(int errorCode) {
		String errorMsg = null;
		switch (errorCode) {
		default:
			break;
		}
		return errorMsg;

	}
}
