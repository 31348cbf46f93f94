package com.lorretec.appstore.activity;

import android.view.View;

import com.lorretec.appstore.view.ScaleViewPanel;

import java.util.List;

/**
 * view行为实现接口
 */
public interface ViewActoinImpl {

    /**
     * 获取焦点框
     */
    public View getFocusView();

    /**
     * 获取ViewPanel列表
     */
    public List<ScaleViewPanel> getViewPanels();
}
