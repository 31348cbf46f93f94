/*
 * Holds the top-level cells of one tab, null when never set.
 */
package com.galtedex.download.model;

import java.util.List;

/**
 * A tab's contents: {"tabCell":[cell, ...]}.
 */
public class TabCellBean {
	private List<CellInfoData> tabCell;

	public List<CellInfoData> getTabCell() {
		return tabCell;
	}
}
