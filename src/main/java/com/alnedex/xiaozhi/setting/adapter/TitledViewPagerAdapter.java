/*
 * Feeds a ViewPager a fixed set of prebuilt page views with matching titles. instantiateItem adds
 * the view at that position to the container and returns the same view as the page key. That is
 * why isViewFromObject compares by identity, and why destroyItem can cast the key back to a View
 * and remove it. The page count comes from pages, so titles needs at least as many entries.
 */
package com.alnedex.xiaozhi.setting.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class TitledViewPagerAdapter extends PagerAdapter {

    private String[] titles;
    private View[] pages;

    public TitledViewPagerAdapter(String[] titles, View[] pages) {
        this.titles = titles;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
