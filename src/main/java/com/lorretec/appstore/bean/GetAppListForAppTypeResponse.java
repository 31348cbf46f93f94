package com.lorretec.appstore.bean;

/**
 * 某一分类（或猜你喜欢）下的应用列表应答
 */
public class GetAppListForAppTypeResponse extends BasePageResponse<AppInfo> {
}
