/*
 * Serves pager pages as fragments picked by position from a caller-supplied list, and reports each
 * page's fragment class name.
 */
package com.alnedex.xiaozhi.detail.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alnedex.xiaozhi.application.BaseFragment;
import com.alnedex.xiaozhi.main.adapter.BaseDetailPagerAdapter;

import java.util.ArrayList;

public class DetailPagerAdapter extends BaseDetailPagerAdapter{
	/**
	 * The caller's list itself, not a copy; edits to it appear after the pager is notified.
	 */
	public ArrayList<BaseFragment> fragments;
	public DetailPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragmentLists) {
		super(fm);
		this.fragments = fragmentLists;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public String getFragmentClassName(int position) {
		return getItem(position).getClass().getName();
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {

		// Every page counts as moved, so a data change rebuilds all of them.
		return POSITION_NONE;
	}
	
}
