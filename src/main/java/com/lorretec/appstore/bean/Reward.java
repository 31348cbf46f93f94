package com.lorretec.appstore.bean;

/**
 * 专题中某个应用的奖励等级
 * json: {"level":int,"appFilePackage":str}
 */
public class Reward {

	/** 应用包名 */
	private String appFilePackage;

	/** 奖励等级 */
	private int level;

	public String getAppFilePackage() {
		return appFilePackage;
	}

	public void setAppFilePackage(String appFilePackage) {
		this.appFilePackage = appFilePackage;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
