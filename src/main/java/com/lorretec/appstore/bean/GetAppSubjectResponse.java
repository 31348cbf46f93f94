package com.lorretec.appstore.bean;

import java.util.List;

/**
 * 专题应用列表应答；resultObject也直接由Gson解析，另含专题图片、海报和奖励列表
 */
public class GetAppSubjectResponse extends BasePageResponse<AppInfo> {

	/** 专题图片 */
	private String image;
	/** 专题海报 */
	private SubjectPoster poster;
	/** 奖励列表 */
	private List<Reward> rewardList;

	public String getImage() {
		return image;
	}

	public SubjectPoster getPoster() {
		return poster;
	}

	public List<Reward> getRewardList() {
		return rewardList;
	}

	public void setRewardList(List<Reward> rewardList) {
		this.rewardList = rewardList;
	}
}
