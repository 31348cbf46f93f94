/*
 * Holds one uninstall reminder: a package name and the file or directory paths tied to it.
 * UninstallReminderPullParser fills one instance per uninstall_reminder element, calling
 * setPackageName and setFileReminder as it reads child tags. Every getter and setter logs its
 * value at verbose level.
 */
package com.lorretec.clean.xmlparser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件卸载提醒对象类（绑定对应应用名称）
 * @ClassName: UninstallReminder
 * @Description: 文件卸载提醒对象类  
 */
public class UninstallReminder {

	private static final String TAG = "UninstallReminder";

	private String packageName = null;
	/**
	 * Starts empty, so a reminder with no file_directory entries returns an empty list, not null.
	 */
	private List<String> fileReminderList = new ArrayList<String>();

	/**
	 * @return packageName
	 */
	public String getPackageName() {
		Log.v(TAG, " get package name = " + this.packageName); //packageName 应用名称
		return packageName;
	}

	/**
	 * @param packageName
	 */
	public void setPackageName(String packageName) {
		Log.v(TAG, " set packageName = " + packageName);
		this.packageName = packageName;
	}

	/**
	 * 获取文件路径列表
	 * @return fileReminderList
	 */
	public List<String> getFileReminderList() {
		for (String tempFile : fileReminderList) {
			Log.v(TAG, " get fileReminder = " + tempFile);
		}
		// Returns the stored list itself, so changes made by the caller show up in this object.
		return fileReminderList;
	}

	/**
	 * 添加文件路径
	 * @param fileReminder
	 */
	public void setFileReminder(String fileReminder) {
		Log.v(TAG, " set fileReminder = " + fileReminder);
		this.fileReminderList.add(fileReminder);
	}

	/**
	 * @param fileReminderList
	 */
	public void setFileReminderList(List<String> fileReminderList) {
		// Replaces the list reference; later setFileReminder calls append to the list passed in
		// here.
		this.fileReminderList = fileReminderList;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("PackageName:" + packageName + "\n FileReminderList:");
		for (String tempFile : fileReminderList) {
			sb.append(tempFile + " ");
		}
		return sb.toString();
	}

}
