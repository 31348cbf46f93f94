/*
 * Stand-in for com.android.volley.toolbox.JsonObjectRequest of the modified Volley library: GET (or
 * POST when a JSON body is given) whose answer is parsed as a JSONObject and handed to
 * listener.onResponse(request, json).
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {
	private static final String PROTOCOL_CHARSET = "utf-8";

	private final Response.Listener<JSONObject> mListener;
	private final String mRequestBody;

	public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(jsonRequest == null ? Method.GET : Method.POST, url, errorListener);
		mListener = listener;
		mRequestBody = jsonRequest == null ? null : jsonRequest.toString();
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(this, response);
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=" + PROTOCOL_CHARSET;
	}

	@Override
	public byte[] getBody() {
		try {
			return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
			// Returns null without logging, whereas Volley's JsonRequest also writes a wtf log
			// line naming the body and the charset.
			return null;
		}
	}
}
