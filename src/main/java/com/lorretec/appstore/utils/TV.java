/*
 * Static accessors for device identifiers: the Android ID, an ID from Installation, a process-wide
 * user ID and a serial number read through Tools; getAndroidId and getUUID also log the value they
 * return.
 */
package com.lorretec.appstore.utils;

import android.content.Context;
import android.provider.Settings;

import com.lorretec.appstore.download.aidl.utils.Tools;

public class TV {
    private static final String TAG = "TV.class";

    private static String userId = "0123456789";//默认的USERID

    /**
     * 获取android_id
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ILog.d(TAG, "androidId = " + androidId);
        return androidId;
    }

    /**
     * 获取UUID
     */
    public static String getUUID(Context context) {
        String uuid = Installation.id(context);
        ILog.d(TAG, "uuid = " + uuid);
        return uuid;
    }


    public static String getUserId() {
        return userId;
    }

    /**
     * Replaces the single static value seen by every later getUserId call.
     */
    public static void setUserId(String userId) {
        TV.userId = userId;
    }

    public static String getSerialNo() {
        // Tools.getMyMac() is evaluated on every call, before getProperties runs, whatever the
        // property holds.
        return Tools.getProperties("sys.devices.sn", Tools.getMyMac());
    }


}
