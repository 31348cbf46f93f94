package com.lorretec.appstore.bean;

/**
 * 推荐面板列表的一项（resultList中的元素，由Gson解析）。客户端不读取其中的字段。
 */
public class RecommendList {
}
