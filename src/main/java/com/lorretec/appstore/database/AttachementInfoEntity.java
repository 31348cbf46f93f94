/*
 * Plain holder for one T_ATTACHMENT_INFO row: a numeric id, the owning app id, an attachment type,
 * and local and remote paths, with getters, setters and a toString for logging.
 */
package com.lorretec.appstore.database;

public class AttachementInfoEntity {

	private long id;
	
	private String appId;
	
 	private String attachmentType;
	
	private String attachmentLocalPath;
	
	private String attachmentRemotePath;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}

	public String getAttachmentLocalPath() {
		return attachmentLocalPath;
	}

	public void setAttachmentLocalPath(String attachmentLocalPath) {
		this.attachmentLocalPath = attachmentLocalPath;
	}

	public String getAttachmentRemotePath() {
		return attachmentRemotePath;
	}

	public void setAttachmentRemotePath(String attachmentRemotePath) {
		this.attachmentRemotePath = attachmentRemotePath;
	}

	/**
	 * Prints every field in declaration order; a null field appears as the text null.
	 */
	@Override
	public String toString() {
		return "AttachementInfoEntity:[id=" + id + ",appId=" + appId
				+ ",attachmentType=" + attachmentType
				+ ",attachmentLocalPath=" + attachmentLocalPath
				+ ",attachmentRemotePath=" + attachmentRemotePath + "]";
	}
	
}
