package com.lorretec.webapp.activity;

/**
 * 显示页面类
 * 
 */
public class ShowWebActivity extends VasBrowserActivity {
}
