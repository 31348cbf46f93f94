/*
 * Pauses the image loader while the grid is touch-scrolled or flung, and resumes it once scrolling
 * stops. On stopping, if the selected item is one of the last two, it calls the callback so the
 * caller can load more items.
 */
package com.lorretec.appstore.view.twowaygridview;

import com.nostra13.universalimageloader.core.ImageLoader;

public class TwoWayGridViewOnScrollListener implements TwoWayAbsListView.OnScrollListener{
	
	
	/**
	 * 最大可视position(横向滚动)
	 */
	private int mLastVisiblePosition=0;
	/**
	 * 最大可视position(纵向滚动)
	 */
	private int mLastVisiblePositionY=0;
	/**
	 * 图片加载器
	 */
	protected ImageLoader mImageLoader;
	
	/**
	 * 自动加载执行部署
	 */
	private AutoLoadCallBack mCallback;
	
	
	public TwoWayGridViewOnScrollListener(AutoLoadCallBack callback, ImageLoader imageLoader) {
		mCallback = callback;
		this.mImageLoader = imageLoader;
	}	
	
	@Override
	public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) { 
		
		switch (scrollState) {
		case 2: // fling
			mImageLoader.pause();
			break;
		case 0: // idle
			mImageLoader.resume();

			// With 20 items, selected positions 19 and 18 trigger the callback; with one item,
			// position 0 does.
			if (view.getSelectedItemPosition() == view.getCount()-1 || view.getSelectedItemPosition() == view.getCount()-2) {
				if (mCallback != null) {
					mCallback.execute(">>>>>拖至底部");
				}
			}
			
			
			mLastVisiblePosition=0;
			mLastVisiblePositionY=0;
			
			break;
		case 1: // touch scroll
			mImageLoader.pause();
			break;
		default:
			break;
		} 		 
	}

	@Override
	public void onScroll(TwoWayAbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public interface AutoLoadCallBack {
		public void execute(String text);
	}
}
