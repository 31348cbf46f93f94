package com.lorretec.appstore.bean;

import java.util.List;

/**
 * 分页列表应答的公共部分
 * json: respseStatus, respseDesc, resultObject{hasNextPage, hasPrePage, currentPage, totalPage,
 * totalCount, pageSize, resultList}
 */
public class BasePageResponse<T> {

	/** 应答码 */
	private int respseStatus;
	/** 应答描述 */
	private String respseDesc;
	/** 是否有后一页 */
	private boolean hasNextPage;
	/** 是否有前一页 */
	private boolean hasPrePage;
	/** 当前页 */
	private int currentPage;
	/** 总页数 */
	private int totalPage;
	/** 总记录行数 */
	private int totalCount;
	/** 页面大小 */
	private int pageSize;
	/** 结果列表 */
	private List<T> resultList;

	public void setRespseStatus(int respseStatus) {
		this.respseStatus = respseStatus;
	}

	public void setRespseDesc(String respseDesc) {
		this.respseDesc = respseDesc;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public void setHasPrePage(boolean hasPrePage) {
		this.hasPrePage = hasPrePage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<T> getResultList() {
		return resultList;
	}

	public void setResultList(List<T> resultList) {
		this.resultList = resultList;
	}
}
