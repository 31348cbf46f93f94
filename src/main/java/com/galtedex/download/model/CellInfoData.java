/*
 * Data holder for one cell and its nested child cells; its fields can be read from outside but not
 * set.
 */
package com.galtedex.download.model;

import java.util.List;

/**
 * One cell of a tab: {"posterUrl":"..","cellScaleList":[{"posterUrl":".."}],
 * "imageList":[{"assertUrl":".."}],"tabCells":[cell, ...]}; tabCells nests child cells.
 */
public class CellInfoData {
	private String posterUrl;
	private List<CellScaleInfo> cellScaleList;
	private List<ImageListBean> imageList;
	/**
	 * Child cells use this same type, so code that collects every image of a tab must recurse
	 * here; any of these lists may be null, since nothing in this class sets them.
	 */
	private List<CellInfoData> tabCells;

	public String getPosterUrl() {
		return posterUrl;
	}

	public List<CellScaleInfo> getCellScaleList() {
		return cellScaleList;
	}

	public List<ImageListBean> getImageList() {
		return imageList;
	}

	public List<CellInfoData> getTabCells() {
		return tabCells;
	}
}
