// Stand-in for com.galtedex.auth.operation.AuthManager of the sign-in SDK (not available), which
// registers and logs the device in with the operator's IUC/CIBN servers (or asks the IEPG server)
// and returns the service addresses. Those servers can't be had, so start() contacts nothing: it
// reports that authentication began (message 1) and that the network is not reachable
// (message 19), then fails with code 19. It never reports a success, so no addresses are made up.
package com.galtedex.auth.operation;

import android.content.Context;
import android.util.Log;

import com.galtedex.auth.entity.AddressData;
import com.galtedex.auth.entity.SystemInfo;

public class AuthManager {
	private static final String TAG = "AuthManager";
	/** 授权已经开始 */
	private static final int MSG_AUTH_STARTED = 1;
	/** 网路不通, also the failure code */
	private static final int MSG_NETWORK_UNREACHABLE = 19;

	private String mCibnUrl;
	private String mIucUrl;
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
	}

	public void setUrl(String cibnUrl, String iucUrl) {
		mCibnUrl = cibnUrl;
		mIucUrl = iucUrl;
	}

	public void setSystemInfo(SystemInfo info) {
	}

	public void setNeedCibnAuth(boolean needCibnAuth) {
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
		if (mAuthMessageListener != null) {
			mAuthMessageListener.onReportMessage(MSG_AUTH_STARTED, null);
			mAuthMessageListener.onReportMessage(MSG_NETWORK_UNREACHABLE, null);
		}
		if (mAuthListener != null) {
			mAuthListener.onFailed(MSG_NETWORK_UNREACHABLE);
		}
	}

	public void stop() {
	}
}
