/*
 * Holds a Context and inflates layout resources from it with no parent, so the returned root view
 * is unattached.
 */
package com.lorretec.appstore.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class InflateView {
    private Context mContext = null;

    public InflateView(Context context) {
        mContext = context;
    }

    public View inflateView(int layoutId) {
        View currView = LayoutInflater.from(mContext).inflate(layoutId, null);
        return currView;
    }

}
