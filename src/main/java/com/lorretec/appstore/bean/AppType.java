package com.lorretec.appstore.bean;

/**
 * 应用分类（Gson解析），客户端只用到分类ID（json键见Constant.sFORM_ID）
 */
public class AppType {

	/** 分类ID */
	private String id;

	public String getId() {
		return id;
	}
}
