package com.lorretec.appstore.bean;

/**
 * 专题海报上的坐标
 */
public class Coordinate {

	private int x;

	private int y;

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
