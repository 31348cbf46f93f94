/*
 * An abstract RelativeLayout that asks its subclass for a list of ScaleViewPanel once XML
 * inflation finishes, and exposes that list through ViewActoinImpl with the first panel as the
 * focus view. When drawing, it swaps the focused child with the last child so the focused one is
 * painted over its siblings.
 */
package com.lorretec.appstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorretec.appstore.activity.ViewActoinImpl;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonTypeView extends RelativeLayout implements ViewActoinImpl {
    private static final String TAG = "CommonTypeView";


    /**
     * Empty until onFinishInflate replaces it, which happens only when the view is inflated from
     * XML.
     */
    private List<ScaleViewPanel> mViewPanels = new ArrayList<ScaleViewPanel>();


    public CommonTypeView(Context context) {
        super(context);
    }

    public CommonTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // let scaled children draw beyond this view's bounds and padding
        setClipChildren(false);
        setClipToPadding(false);

        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation so subclasses can find their child views by id.
        mViewPanels = generateViewPanel();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View fouView = getFocusedChild();
        // the focused child is drawn last, swapping places with the last child
        int select;
        if (fouView==null) {
            select = super.getChildDrawingOrder(childCount, i);
        }else {
            select = indexOfChild(fouView);
            // Trace with 4 children and focus at index 1: i = 0, 1, 2, 3 map to 0, 3, 2, 1, so
            // index 1 is drawn last; the parent is also invalidated whenever the focused index is
            // reached.
            if (i==select) {
                ViewGroup vg = (ViewGroup)getParent();
                if (vg!=null) vg.invalidate();
                select = childCount-1;
            }else if (i!=childCount-1){
                select = i;
            }
        }
        return select;
    }

    @Override
    public View getFocusView() {
        // Requires at least one panel; List.get(0) throws IndexOutOfBoundsException on an empty
        // list.
        return mViewPanels.get(0);
    }

    @Override
    public List<ScaleViewPanel> getViewPanels() {
        return mViewPanels;
    }


    protected abstract List<ScaleViewPanel> generateViewPanel();
}
