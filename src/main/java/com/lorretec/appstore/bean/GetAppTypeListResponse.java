package com.lorretec.appstore.bean;

import java.util.List;

/**
 * 应用分类列表应答
 * json: respseStatus, respseDesc, resultObject[AppType...]
 */
public class GetAppTypeListResponse {

	/** 应答码 */
	private int respseStatus;
	/** 应答描述 */
	private String respseDesc;
	/** 分类列表 */
	private List<AppType> appTypeList;

	public void setRespseStatus(int respseStatus) {
		this.respseStatus = respseStatus;
	}

	public void setRespseDesc(String respseDesc) {
		this.respseDesc = respseDesc;
	}

	public void setAppTypeList(List<AppType> appTypeList) {
		this.appTypeList = appTypeList;
	}
}
