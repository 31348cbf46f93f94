package com.lorretec.appstore.bean;

/**
 * 搜索结果应答
 */
public class GetSearchResponse extends BasePageResponse<AppInfo> {
}
