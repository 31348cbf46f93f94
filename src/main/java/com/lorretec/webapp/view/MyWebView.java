/*
 * WebView that retries an unhandled menu key as a space key and logs every key dispatch with its
 * result. It also holds a Runnable that, once posted, steps a static key-code counter upward. On
 * each step it shows the code in a toast and dispatches a synthetic key-up to this view, every two
 * seconds until the counter passes 165. onKey reports the D-pad keys and menu as handled without
 * acting on them.
 */
package com.lorretec.webapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorretec.webapp.utils.LogUtil;

public class MyWebView extends WebView {

    private static final String TAG = "MyWebView";
    /**
     * Static, so the counter is shared by every instance and by the runnable; the onKey parameter
     * of the same name hides it inside that method.
     */
    public static volatile int keyCode = 0;

    Runnable pstKey = new Runnable() {

        // One toast per runnable, created on the first run and reused; cancelling before show
        // replaces the previous message at once.
        Toast to;

        @Override
        public void run() {
            if (to == null) {
                to = Toast.makeText(getContext(), "key:", Toast.LENGTH_SHORT);
            }
            to.cancel();
            to.setText("key:" + keyCode);
            to.show();

            LogUtil.e(TAG, "key:" + keyCode);
            // Post-increment: the event carries the current code, then the counter moves on.
            // dispatch delivers the event to this view's key callbacks.
            KeyEvent env = new KeyEvent(KeyEvent.ACTION_UP, keyCode++);
            env.dispatch(MyWebView.this, null, null);

            // After code 165 is sent the counter reads 166, so it resets to 0 and the runnable is
            // not posted again; until then each step waits 2000 ms.
            if (keyCode <= 165) {
                postDelayed(this, 2 * 1000);
            } else {
                keyCode = 0;
            }

        }

        private void skipMStar() {
            while (
            // 2---6
            (keyCode >= 2 && keyCode <= 6)
            // 19---27
            || (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_CAMERA)
            // 66
            || (keyCode == KeyEvent.KEYCODE_ENTER)
            // 79 - 80
            || (keyCode >= KeyEvent.KEYCODE_HEADSETHOOK && keyCode <= KeyEvent.KEYCODE_FOCUS)
            // 82
            || (keyCode == KeyEvent.KEYCODE_MENU)
            // 84 --- 91
            || (keyCode >= 84 && keyCode <= 91)
            // 113--- 114
            || (keyCode >= 113 && keyCode <= 114)
            // 126---- 127
            || (keyCode >= 126 && keyCode <= 127)
            // 130
            || (keyCode == 130)
            // 160
            || (keyCode == 160)
            // 164
            || (keyCode == 164)
            ){
                keyCode++;
            }
        }

        private void skipAmlogic() {

        }

    };

    @SuppressLint("NewApi")
    public MyWebView(Context context, AttributeSet attrs, int defStyle,
            boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context) {
        super(context);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The normal dispatch runs first, and the copy is sent only when nothing handled a menu
        // key. The copy keeps the original times, action, repeat count, meta state, device, flags
        // and source, with scan code 0, and its result replaces r.
        boolean r = super.dispatchKeyEvent(event);
        if (!r && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            int action = event.getAction();
            // map the unhandled menu key to the space key
            KeyEvent env = new KeyEvent(event.getDownTime(),
                    event.getEventTime(), action, KeyEvent.KEYCODE_SPACE,
                    event.getRepeatCount(), event.getMetaState(),
                    event.getDeviceId(), 0, event.getFlags(), event.getSource());
            r = super.dispatchKeyEvent(env);
        }
        // Logs the original key code, so a remapped menu press still shows as menu.
        LogUtil.d(TAG, "dispatchKeyEvent:" + event.getKeyCode() + "|" + r);
        return r;
    }

    /**
     * Returns true only for the five D-pad codes and menu, and false otherwise; the event argument
     * is not read.
     */
    public boolean onKey(int keyCode, KeyEvent event) {
        boolean r = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_MENU:
            r = true;
            break;
        }

        return r;
    }

}
