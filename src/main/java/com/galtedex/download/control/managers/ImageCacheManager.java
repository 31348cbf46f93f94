/*
 * Deletes images from the portal image cache that the new tab data no longer references.
 * clearDiscardImage walks every Info and collects into a map the background image keys of tab
 * entries, plus the poster, scale and scroll-list image keys of cell entries, recursing through
 * child cells. It then lists the cache folder and removes each file whose name is not a key. Keys
 * are either the URL's disk hash or its last path segment, chosen by the flag read from
 * DownloadService at construction, so that flag must match how the files were named.
 */
package com.galtedex.download.control.managers;

import android.content.Context;
import android.text.TextUtils;

import com.galtedex.download.control.DownloadService;
import com.galtedex.download.model.CellInfoData;
import com.galtedex.download.model.CellScaleInfo;
import com.galtedex.download.model.ImageListBean;
import com.galtedex.download.model.Info;
import com.galtedex.download.model.TabCellBean;
import com.galtedex.download.model.TabInfo;
import com.galtedex.download.model.TabStatusStyle;
import com.galtedex.download.tools.HashKeyTool;
import com.galtedex.download.tools.ILog;
import com.galtedex.download.tools.PathNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageCacheManager {
	private static final String TAG = "ImageCacheManager";

	private List<Info> mInfos;

	private Context mContext;

	/**
	 * Marker stored for every kept name; a lookup that does not return it means the file is
	 * deleted.
	 */
	private static final String TAG_IMAGE = "OK";

	/**
	 * Read once in the constructor, so later changes to the service flag do not affect this
	 * instance.
	 */
	private boolean mIsHashKeyForDiskImage = true;

	public ImageCacheManager(Context context, List<Info> infos) {
		mInfos = infos;
		mContext = context;
		mIsHashKeyForDiskImage = DownloadService.getInstance()
				.getIsHashKeyForDiskImage();
	}

	/**
	 * find all tab and cell imageurl
	 * 
	 * @param infos
	 */
	private Map<String, String> findAllImageItem(List<Info> infos) {
		// Insertion-ordered map; a URL met twice collapses into one key.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Info info : infos) {
			// arg2 == 1 marks a tab entry
			if (1 == info.arg2) {
				TabInfo tabInfo = (TabInfo) info.tag;
				findTabStatusStyleUrl(map, tabInfo);
			} else {
				// Any entry whose arg2 is not 1 is treated as a cell entry, and its tag is cast to
				// TabCellBean.
				TabCellBean tabCellBean = (TabCellBean) info.tag;
				List<CellInfoData> cellinfoData = tabCellBean.getTabCell();
				if (cellinfoData == null || cellinfoData.isEmpty()) {
					ILog.e(TAG, " tab[" + info.tabId + "] is empty!");
				} else {
					for (CellInfoData item : cellinfoData) {
						findItem(map, item);
					}
				}
			}
		}

		return map;
	}

	/**
	 * find item poster url
	 * 
	 * @param map
	 * @param item
	 */
	private void findItem(Map<String, String> map, CellInfoData item) {
		String key;
		// cell item
		String url = item.getPosterUrl();
		key = url;
		// The cell's own poster is always keyed by its hash, whatever mIsHashKeyForDiskImage says,
		// unlike the scale and list images below.
		map.put(HashKeyTool.hashKeyForDisk(key), TAG_IMAGE);
		// relation cell item
		List<CellScaleInfo> cellScaleList = item.getCellScaleList();
		if (cellScaleList != null) {
			for (CellScaleInfo cellScaleInfo : cellScaleList) {
				url = cellScaleInfo.getPosterUrl();
				if (mIsHashKeyForDiskImage) {
					key = HashKeyTool.hashKeyForDisk(url);
				} else {
					// Example: ".../a/b.png" gives "b.png"; a URL with no slash gives lastIndexOf
					// -1, so the whole string is used.
					key = url.substring(url.lastIndexOf("/") + 1);
				}

				map.put(key, TAG_IMAGE);
			}
		}

		// cell scrolling picture url
		List<ImageListBean> imageListBeans = item.getImageList();
		if (imageListBeans != null) {
			for (ImageListBean imageListBean : imageListBeans) {
				url = imageListBean.getAssertUrl();
				if (mIsHashKeyForDiskImage) {
					key = HashKeyTool.hashKeyForDisk(url);
				} else {
					key = url.substring(url.lastIndexOf("/") + 1);
				}

				map.put(key, TAG_IMAGE);
			}
		}

		List<CellInfoData> childList = item.getTabCells();
		if (childList != null) {
			for (CellInfoData data : childList) {
				// Child cells are walked recursively, so nesting depth follows the data.
				findItem(map, data);
			}
		}
	}

	/**
	 * find tab StatusStyleUrl
	 * 
	 * @param map
	 * @param tabInfo
	 */
	private void findTabStatusStyleUrl(Map<String, String> map, TabInfo tabInfo) {
		List<TabStatusStyle> tabStatusStyles = tabInfo.getTabStatusStyle();
		String key;
		if (tabStatusStyles != null) {
			for (TabStatusStyle tabStatusStyle : tabStatusStyles) {
				String downLoadUrl = tabStatusStyle.getBgImage();
				// Styles without a background image contribute no key.
				if (TextUtils.isEmpty(downLoadUrl))
					continue;

				if (mIsHashKeyForDiskImage) {
					key = HashKeyTool.hashKeyForDisk(downLoadUrl);
				} else {
					key = downLoadUrl.substring(downLoadUrl.lastIndexOf("/") + 1);
				}
				map.put(key, TAG_IMAGE);
			}
		}
	}

	/**
	 * find cache image in phone
	 * 
	 * @param cacheImagePath
	 */
	private String[] findCacheImage(String cacheImagePath) {
		File imgFile = new File(cacheImagePath);
		// File.list returns null when the path is not a readable directory.
		return imgFile.list();
	}

	/**
	 * 
	 * @return 废弃的总数
	 */
	public int clearDiscardImage() {
		int size = 0;
		
		// all new item
		Map<String, String> allImageItem = findAllImageItem(mInfos);
		if (allImageItem != null) {
			ILog.d(TAG, "all new item size = " + allImageItem.size());

			String imageCachePath = PathNavigator.getPortalImgCachePath(mContext);
			// all images
			String[] allImages = findCacheImage(imageCachePath);
			// A null listing deletes nothing and the method returns 0.
			if (allImages != null) {
				ILog.d(TAG, "all Images size = " + allImages.length);
				List<String> delImgFileList = new ArrayList<String>();
				for (String oldImage : allImages) {
					String isNew = allImageItem.get(oldImage);
					// Example: the cache holds h1, h2 and h3 and the map has h1 and h3, so only h2
					// is queued and size is 1.
					if (!TAG_IMAGE.equals(isNew)) {
						delImgFileList.add(oldImage);
					}
				}

				// The count covers every file selected, whether or not its delete succeeds.
				size = delImgFileList.size();
				ILog.i(TAG, "need del image size: " + size);
				for (String fileName : delImgFileList) {
					String filePath = imageCachePath + File.separator + fileName;
					File file = new File(filePath);
					if (file != null && file.exists()) {
						file.delete();
					}
				}
			}
		}
		
		return size;
	}

}
