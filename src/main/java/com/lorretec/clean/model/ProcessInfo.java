/*
 * Holds one process entry as its reader fills it in: id, memory, package and display names, icon,
 * and whether it is a system process. Values are stored as given; nothing here checks them or
 * derives one from another.
 */
package com.lorretec.clean.model;

import android.graphics.drawable.Drawable;

/**
 * 进程信息对象类
 * @ClassName: ProcessInfo
 * @Description: One running process as ProcessInfoProvider reads it; the process name serves as
 * the package name.
 */
public class ProcessInfo {

	private int id;
	/**
	 * Private dirty memory of the process, in kB as the ActivityManager reports it.
	 */
	private int memory;
	private String packageName;
	private String name;
	private Drawable icon;
	/**
	 * Only carries the flag; the rule for setting it belongs to the code that builds the entry.
	 */
	private boolean systemProcess;

	public void setId(int id) {
		this.id = id;
	}

	public int getMemory() {
		return memory;
	}

	public void setMemory(int memory) {
		this.memory = memory;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public boolean isSystemProcess() {
		return systemProcess;
	}

	public void setSystemProcess(boolean systemProcess) {
		this.systemProcess = systemProcess;
	}
}
