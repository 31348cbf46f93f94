package com.lorretec.appstore.bean;

/**
 * 专题海报：背景图、悬浮图以及悬浮图的起止坐标
 */
public class SubjectPoster {

	/** 背景图片地址 */
	private String background;

	/** 悬浮图片地址 */
	private String suspension;

	/** 悬浮图起点 */
	private Coordinate suspensionStart;

	/** 悬浮图终点 */
	private Coordinate suspensionEnd;

	public String getBackground() {
		return background;
	}

	public String getSuspension() {
		return suspension;
	}

	public Coordinate getSuspensionStart() {
		return suspensionStart;
	}

	public Coordinate getSuspensionEnd() {
		return suspensionEnd;
	}
}
