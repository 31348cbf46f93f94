/*
 * A concrete CommonTypeView whose panels are three children found by id.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lorretec.appstore.R;

import java.util.ArrayList;
import java.util.List;

public class FixedTypeView extends CommonTypeView {

    private Context mContext;

    public FixedTypeView(Context context) {
        super(context);
        mContext = context;
    }

    public FixedTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    @Override
    public List<ScaleViewPanel> generateViewPanel(){
        List<ScaleViewPanel> viewPanels = new ArrayList<ScaleViewPanel>();
        // Order matters: search is added first and so becomes the focus view; an absent id adds
        // null, and a child of another type throws ClassCastException.
        ScaleViewPanel view  = (ScaleViewPanel) findViewById(R.id.search);
        viewPanels.add(view);
        view  = (ScaleViewPanel) findViewById(R.id.install_necesarry);
        viewPanels.add(view);
        view  = (ScaleViewPanel) findViewById(R.id.ranklist);
        viewPanels.add(view);
    return viewPanels;
    }
}
