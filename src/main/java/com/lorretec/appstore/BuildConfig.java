package com.lorretec.appstore;

/*! \class BuildConfig BuildConfig.java "BuildConfig.java"
 *  \details BuildConfig 分别设置 true/false，用来控制 App 包是否可以调试。
*/
public final class BuildConfig {
	public static final boolean DEBUG = false;
}
