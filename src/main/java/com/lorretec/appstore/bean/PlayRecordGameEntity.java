package com.lorretec.appstore.bean;

/**
 * 最近玩过的游戏记录（T_GAME_PALY_RECORD_INFO表的一行）
 */
public class PlayRecordGameEntity {

	/** 记录ID */
	private int id;
	/** 游戏包名 */
	private String packageName;
	/** 游戏名称 */
	private String appName;
	/** 图标路径 */
	private String logoPath;
	/** 玩的时间 */
	private long dateTime;

	public void setId(int id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
}
