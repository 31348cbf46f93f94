/*
 * Shows a text message in a system-alert dialog built from the dialog_jpush_msg layout. Each call
 * dismisses any dialog still showing from an earlier call and keeps the new one in mNoticeDialog.
 * The text view scrolls, so long messages fit the fixed size set from the dialog_w and dialog_h
 * dimensions.
 */
package com.lorretec.jPush;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorretec.appstore.R;

public class JPushDialogManager {

    private Dialog mNoticeDialog = null;
    private Context mContext;

    JPushDialogManager(Context c) {
        this.mContext = c;
    }

    /**
     * 弹出消息对话框
     */
    public void showNoticeDialog(String msg) {
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_jpush_msg,
                null);
        final Button cancelBtn = (Button) v.findViewById(R.id.close_btn);
        TextView hint = (TextView) v.findViewById(R.id.hint);
        cancelBtn.requestFocus();
        hint.setMovementMethod(ScrollingMovementMethod.getInstance());
        hint.setText(msg);

        // 检查对话框是否存在，存在则关闭
        if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
            mNoticeDialog.dismiss();
            mNoticeDialog = null;
        }
        mNoticeDialog = builder.create();
        // Using the system-alert window type lets the dialog show outside an activity, but the app
        // needs the overlay permission for it.
        mNoticeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mNoticeDialog.show();
        mNoticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // This is set after show() so it replaces the default content AlertDialog installs when
        // first shown. The size is applied afterwards for the same reason.
        mNoticeDialog.getWindow().setContentView(v);
        Window window = mNoticeDialog.getWindow();
        int w = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_w);
        int h = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_h);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = w;
        lp.height = h;
        window.setAttributes(lp);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so it dismisses the dialog currently held in
                // mNoticeDialog.
                mNoticeDialog.dismiss();
            }
        });
    }
}
