/*
 * Shows a toast with a custom layout that holds an app name and a status message; the AppInfo
 * overload just forwards info.getName().
 */
package com.lorretec.appstore.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.appstore.R;
import com.lorretec.appstore.bean.AppInfo;

public class ToastUtil {
    public static void setUpToastViews(Context context,AppInfo info,String message){
        // info must be non-null.
        setUpToastViews(context,info.getName(),message);
    }
    public static void setUpToastViews(Context context, String appName,
            String message) {
        Toast mToast = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root element's layout_* attributes are not applied.
        View toastRoot = inflater.inflate(R.layout.app_toast, null);
        TextView appNameTxt = (TextView) toastRoot.findViewById(R.id.app_name);
        TextView appStatusMessage = (TextView) toastRoot.findViewById(R.id.app_status_message);
        appNameTxt.setText(appName);
        // The message text is forced to white, overriding the layout's colour.
        appStatusMessage.setTextColor(Color.WHITE);
        appStatusMessage.setText(message);

        if (mToast == null) {
            mToast = new Toast(context);
            // Anchored to the bottom with 10 px x and y offsets; the 500 is passed to setDuration
            // as is.
            mToast.setGravity(Gravity.BOTTOM, 10, 10);
            mToast.setDuration(500);
            mToast.setView(toastRoot);
        }else {
            try {
                mToast.cancel();
                mToast.setView(toastRoot);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        mToast.show();
    }
}
