package com.lorretec.appstore.bean;

/**
 * 可更新应用列表应答
 */
public class GetUpdateAppListResponse extends BasePageResponse<AppInfo> {
}
