/*
 * Wraps an executed HttpResponse, and optionally the request that produced it, and reads the body
 * as a raw stream, a whole string, or parsed JSON. Read and parse failures become
 * HttpResponseException, and clolseConn aborts the underlying request to free its connection.
 */
package com.lorretec.appstore.http;

import com.lorretec.appstore.R;
import com.lorretec.appstore.application.AppStoreApplication;
import com.lorretec.appstore.exception.HttpResponseException;
import com.lorretec.appstore.utils.StreamTools;
import com.lorretec.appstore.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {
	private HttpResponse mHttpResponse = null;
	private HttpUriRequest mHttpRequest = null;

	public Response(HttpResponse httpResponse) {
		mHttpResponse = httpResponse;
	}

	public Response(HttpResponse httpResponse, HttpUriRequest httpRequest) {
		mHttpResponse = httpResponse;
		mHttpRequest = httpRequest;
	}

	/**
	 * Returns the entity's content stream, or null when the reply has no entity; the caller must
	 * close the stream.
	 */
	public InputStream asInputStream() throws HttpResponseException, IOException {
		InputStream inputStream = null;
		try {
			HttpEntity responseEntity = mHttpResponse.getEntity();
			if (responseEntity != null) {
				inputStream = responseEntity.getContent();
			}
		} catch (IllegalStateException e) {
			throw new HttpResponseException(e.getMessage());
		} 
		return inputStream;
	}

	/**
	 * Reads the whole body through StreamTools and closes the stream in every case. A missing
	 * stream or an empty body counts as a failure.
	 */
	public String asString() throws HttpResponseException {
		InputStream is = null;
		String result = null;
		try {
			HttpEntity entity = mHttpResponse.getEntity();
			is = entity.getContent();
			result = StreamTools.convertStreamToString(is);
			if (is == null || StringUtils.isEmpty(result)) {
				throw new HttpResponseException();
			}
		} catch (IllegalStateException e) {
			throw new HttpResponseException(e.getMessage());
		} catch (IOException e) {
			throw new HttpResponseException(e.getMessage());
		} finally {
			StreamTools.closeInputStream(is);
		}

		return result;
	}

	/**
	 * Parses the text from asString, so a body that is not a JSON object, such as an array, raises
	 * HttpResponseException.
	 */
	public JSONObject asJSONObject() throws HttpResponseException {
		String result = asString();

		JSONObject jObject = null;
		try {
			jObject = new JSONObject(result);
		} catch (JSONException e) {
			throw new HttpResponseException(e.getMessage());
		}
		return jObject;
	}

	public JSONArray asJSONArray() throws HttpResponseException {
		String result = asString();
		JSONArray jArrayList = null;
		try {
			jArrayList = new JSONArray(result);
		} catch (JSONException e) {
			throw new HttpResponseException(e.getMessage());
		}
		return jArrayList;
	}

	/**
	 * A missing entity produces a localized message. That throw is caught by the general catch
	 * below and wrapped again with the same message.
	 */
	public HttpEntity getEntity() throws HttpResponseException {
		HttpEntity entity = null;
		try {
			entity = mHttpResponse.getEntity();
			if (entity == null) {
				String failureMsg = AppStoreApplication.mContext.getResources().getString(
					R.string.get_data_fail);
				throw new HttpResponseException(failureMsg);
			}
		} catch (Exception e) {
			throw new HttpResponseException(e.getMessage());
		}
		return entity;
	}
	
	/**
	 * Does nothing when the Response was built without a request or when the request is already
	 * aborted.
	 */
	public void clolseConn() {
		if (mHttpRequest != null && !mHttpRequest.isAborted()) {
			mHttpRequest.abort();
		}
	}
}
