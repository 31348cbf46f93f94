package com.lorretec.appstore.bean;

/**
 * 需要查询下载状态的一项：id及其类型
 */
public class StatusInfo {

	private String id;

	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
