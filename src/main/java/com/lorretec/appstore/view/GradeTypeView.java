/*
 * A CommonTypeView subclass whose panel list is built empty and which holds a key listener that
 * only logs.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.lorretec.appstore.R;
import com.lorretec.appstore.utils.ILog;

import java.util.ArrayList;
import java.util.List;

public class GradeTypeView extends CommonTypeView {
    private static final String TAG = "GradeTypeView";

    public GradeTypeView(Context context) {
        super(context);
    }

    public GradeTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean isgradeRight = false;
    @Override
    public List<ScaleViewPanel> generateViewPanel(){
        List<ScaleViewPanel> viewPanels = new ArrayList<ScaleViewPanel>();
        // The list is created empty here, so the left focus link is set only
        // when a first panel is present.
        if (!viewPanels.isEmpty()) {
            viewPanels.get(0).setNextFocusLeftId(R.id.search);
        }
        return viewPanels;
    }

    private OnKeyListener mKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Logs the same message for key-down and for any other action.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    default:
                        ILog.d("AppStore", "mKeyListener return false");
                        break;
                }
            }else {
                ILog.d("AppStore", "mKeyListener return false");
            }
            // Returning false leaves every key event unconsumed, so normal dispatch and focus
            // navigation still handle it.
            return false;
        }
    };
}
