// Stand-in for com.galtedex.auth.operation.AuthManager of the sign-in SDK (not available), which
// registers and logs the device in with the operator's IUC/CIBN servers (or asks the IEPG server)
// and returns the service addresses. Those servers can't be had, so start() contacts nothing: it
// reports that authentication began (message 1), then fails with the code of its message when no
// IUC URL is given (2), when CIBN authentication is asked for without a CIBN URL (3), or when the
// box holds no addresses (19, the network is not reachable); otherwise it succeeds with the
// addresses the box holds, those kept by AuthHelper (AuthHelper.setAddressUrls). No address is
// made up.
package com.galtedex.auth.operation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtedex.auth.entity.AddressData;
import com.galtedex.auth.entity.SystemInfo;
import com.galtedex.auth.helper.AuthHelper;
import com.google.gson.Gson;

public class AuthManager {
	private static final String TAG = "AuthManager";
	/** 授权已经开始 */
	private static final int MSG_AUTH_STARTED = 1;
	/** IUC地址为null */
	private static final int MSG_NO_IUC_URL = 2;
	/** CIBN地址为null */
	private static final int MSG_NO_CIBN_URL = 3;
	/** 网路不通 */
	private static final int MSG_NETWORK_UNREACHABLE = 19;

	private Context mContext;
	private String mCibnUrl;
	private String mIucUrl;
	private boolean mNeedCibnAuth;
	private boolean mIsIepg;
	private int mMaxTries;
	private OnAuthListener mAuthListener;
	private OnAuthMessageListener mAuthMessageListener;

	public interface OnAuthListener {
		void onSuccessed(AddressData data);

		void onFailed(int code);
	}

	public interface OnAuthMessageListener {
		void onReportMessage(int index, String message);
	}

	public interface OnAgentListener {
		void onReport(String eventCode, String eventName, int eventLast);
	}

	public AuthManager(Context context) {
		mContext = context;
	}

	public void setUrl(String cibnUrl, String iucUrl) {
		mCibnUrl = cibnUrl;
		mIucUrl = iucUrl;
	}

	public void setSystemInfo(SystemInfo info) {
	}

	public void setNeedCibnAuth(boolean needCibnAuth) {
		mNeedCibnAuth = needCibnAuth;
	}

	public void setIsIepg(boolean isIepg) {
		mIsIepg = isIepg;
	}

	public void setMaxTries(int maxTries) {
		mMaxTries = maxTries;
	}

	public void setAuthListener(OnAuthListener listener) {
		mAuthListener = listener;
	}

	public void setAuthMessageListener(OnAuthMessageListener listener) {
		mAuthMessageListener = listener;
	}

	public void setAgentListener(OnAgentListener listener) {
	}

	public void start() {
		Log.i(TAG, "no auth server here (iuc=" + mIucUrl + ", cibn=" + mCibnUrl + ", iepg=" + mIsIepg
				+ ", tries=" + mMaxTries + ")");
		report(MSG_AUTH_STARTED);
		AddressData held = new Gson().fromJson(AuthHelper.getAddressUrls(mContext), AddressData.class);
		if (TextUtils.isEmpty(mIucUrl)) {
			fail(MSG_NO_IUC_URL);
		} else if (mNeedCibnAuth && TextUtils.isEmpty(mCibnUrl)) {
			fail(MSG_NO_CIBN_URL);
		} else if (held == null || "{}".equals(held.getAuthJsonString())) {
			fail(MSG_NETWORK_UNREACHABLE);
		} else if (mAuthListener != null) {
			mAuthListener.onSuccessed(held);
		}
	}

	/** Reports the message, then fails with its code. */
	private void fail(int code) {
		report(code);
		if (mAuthListener != null) {
			mAuthListener.onFailed(code);
		}
	}

	private void report(int index) {
		if (mAuthMessageListener != null) {
			mAuthMessageListener.onReportMessage(index, null);
		}
	}

	public void stop() {
	}
}
