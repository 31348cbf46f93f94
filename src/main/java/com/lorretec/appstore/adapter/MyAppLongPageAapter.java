/*
 * Pages a single MyAppLongPagerFragment, created in the constructor by
 * MyLongPagerFragment.instantiate with the MyAppLongPagerFragment class name and cast to that
 * type. Making the page primary passes its index and the shared MyAppInfoService to the fragment's
 * init.
 */
package com.lorretec.appstore.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lorretec.appstore.database.MyAppInfoService;
import com.lorretec.appstore.view.MyAppLongPagerFragment;
import com.lorretec.appstore.view.MyLongPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class MyAppLongPageAapter extends FragmentPagerAdapter {

	private Context mContext;
	private List<MyAppLongPagerFragment> fragments = new ArrayList<MyAppLongPagerFragment>();
	private MyAppInfoService mAppInfoService;

	public MyAppLongPageAapter(FragmentManager fm, MyAppInfoService threadAppInfoService, Context context) {
		super(fm);
		mContext = context;
		mAppInfoService = threadAppInfoService;
		initFragment();
	}

	public void initFragment() {
		fragments.add((MyAppLongPagerFragment) MyLongPagerFragment.instantiate(
				mContext, MyAppLongPagerFragment.class.getName()));
	}

	@Override
	public MyAppLongPagerFragment getItem(int pos) {
		return fragments.get(pos);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * Clears the whole list, so afterwards getCount returns 0 and no page is available until
	 * initFragment runs again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.clear();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		MyAppLongPagerFragment lpf = fragments.get(position);
		lpf.init(position, mAppInfoService);
	}
	
	

}
