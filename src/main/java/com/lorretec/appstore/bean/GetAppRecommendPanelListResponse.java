package com.lorretec.appstore.bean;

/**
 * 推荐面板列表应答
 */
public class GetAppRecommendPanelListResponse extends BasePageResponse<RecommendList> {
}
