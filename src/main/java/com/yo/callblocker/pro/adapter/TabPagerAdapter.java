/*
 * Supplies the two main tab pages to a ViewPager: BlackListFragment and CallFragment, chosen by
 * comparing the position with the indexes in TabType2. Each fragment it creates is kept in a field
 * so the host can reach it through the getters. Titles come from the array given to the
 * constructor, and the number of pages comes from setPageCount.
 */
package com.yo.callblocker.pro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.yo.callblocker.pro.activity.fragment.BlackListFragment;
import com.yo.callblocker.pro.activity.fragment.CallFragment;
import com.yo.callblocker.pro.common.enums.TabType2;

public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private String[] titles;
    /**
     * Holds the fragment last created by getItem for the blacklist index, and stays null until
     * that page is first built.
     */
    private BlackListFragment blackListFragment;
    private String[] tabSubtitles;
    private int pageCount;
    private CallFragment callFragment;

    public TabPagerAdapter(FragmentManager fm, String[] tabTitles, String[] tabSubtitles) {
        super(fm);
        titles = tabTitles;
        this.tabSubtitles = tabSubtitles;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions that match neither tab index return null.
        Fragment fragment = null;
        if (TabType2.TAB_BLACKLIST.getIndex() == position) {
            blackListFragment = BlackListFragment.newInstance(position);
            fragment = blackListFragment;
        } else if (TabType2.TAB_CALL.getIndex() == position) {
            callFragment = CallFragment.newInstance(position);
            fragment = callFragment;
        }
        // FragmentPagerAdapter asks for a fragment only when none is stored for that position, so
        // a fragment restored by the FragmentManager is not written into these fields.
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page count must not exceed the length of the titles array, or this throws
        // ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int getCount() {
        // The page count is the value given to setPageCount, and 0 until it is set.
        return pageCount;
    }

    /**
     * Returns null until getItem has built the call page.
     */
    public CallFragment getCallFragment() {
        return callFragment;
    }

    public BlackListFragment getBlackListFragment() {
        return blackListFragment;
    }

    public void setPageCount(final int pageCount) {
        this.pageCount = pageCount;
    }

}
