package com.alnedex.xiaozhi.main.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * State-saving fragment pager whose pages are told apart by their fragment class.
 */
public abstract class BaseDetailPagerAdapter extends FragmentStatePagerAdapter {

    public BaseDetailPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract String getFragmentClassName(int position);
}
