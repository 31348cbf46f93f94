/*
 * Pages three MyLongPagerFragment instances, all created once in the constructor and kept in a
 * list for the adapter's life. When the pager makes a page primary, that fragment is given its
 * page index and the shared MyAppInfoService through init.
 */
package com.lorretec.appstore.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.view.MyLongPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class LongPageAapter extends FragmentPagerAdapter {

	private Context mContext;
	private List<MyLongPagerFragment> fragments = new ArrayList<MyLongPagerFragment>();
	private MyAppInfoService mAppInfoService;

	public LongPageAapter(FragmentManager fm, MyAppInfoService threadAppInfoService, Context context) {
		super(fm);
		mContext = context;
		mAppInfoService = threadAppInfoService;
		initFragment();
	}

	/**
	 * Called from the constructor. Calling it again appends three more pages, since the list is
	 * never cleared.
	 */
	public void initFragment() {
		fragments.add((MyLongPagerFragment) MyLongPagerFragment.instantiate(
				mContext, MyLongPagerFragment.class.getName()));
		fragments.add((MyLongPagerFragment) MyLongPagerFragment.instantiate(
				mContext, MyLongPagerFragment.class.getName()));
		fragments.add((MyLongPagerFragment) MyLongPagerFragment.instantiate(
				mContext, MyLongPagerFragment.class.getName()));
	}

	@Override
	public MyLongPagerFragment getItem(int pos) {
		return fragments.get(pos);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * Left empty, so pages scrolled away are not detached and their fragments stay in place.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		MyLongPagerFragment lpf = fragments.get(position);
		lpf.init(position, mAppInfoService);
	}
	
	

}
