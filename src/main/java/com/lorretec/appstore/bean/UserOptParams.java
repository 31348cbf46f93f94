package com.lorretec.appstore.bean;

/**
 * 用户行为上报参数（见Constant.URLUtil.getUserOperationUrlBy）
 */
public class UserOptParams {

	/** 操作类型，见Constant.OPTTYPE_* */
	private String optType;

	/** 操作内容 */
	private String optContent;

	/** 操作内容ID */
	private String optContentId;

	/** 设备mac */
	private String deviceMac;

	public UserOptParams(String optType, String optContent,
			String optContentId, String deviceMac) {
		this.optType = optType;
		this.optContent = optContent;
		this.optContentId = optContentId;
		this.deviceMac = deviceMac;
	}

	public String getOptType() {
		return optType;
	}

	public String getOptContent() {
		return optContent;
	}

	public String getOptContentId() {
		return optContentId;
	}

	public String getDeviceMac() {
		return deviceMac;
	}
}
