/*
 * Feeds a ViewPager one Fragment per position, straight from the list given to the constructor.
 */
package com.telnerix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器，每页一个Fragment。
 * 调用方每次换数据都新建适配器和新的Fragment，所以不按位置复用FragmentManager里的旧页面。
 */
public class FragAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager.
		return fragments == null ? 0 : fragments.size();
	}
}
