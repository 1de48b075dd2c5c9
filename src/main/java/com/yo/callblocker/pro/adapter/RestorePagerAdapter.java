/*
 * Supplies the restore screen's pages to a view pager. The TAB_WORD tab index maps to a black list
 * fragment and the TAB_SERIES index to a settings fragment, both built from the same BlockData.
 * The page count is not derived from the titles; it is whatever setPageCount last stored.
 */
package com.yo.callblocker.pro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.yo.callblocker.pro.activity.fragment.RestoreBlackListFragment;
import com.yo.callblocker.pro.activity.fragment.RestoreSettingsFragment;
import com.yo.callblocker.pro.constant.type.TabType;
import com.yo.callblocker.pro.model.BlockData;

public class RestorePagerAdapter extends FragmentPagerAdapter {
    private String [] titles;
    private int pageCount;
    private RestoreBlackListFragment blackListFragment;
    private RestoreSettingsFragment settingsFragment;
    private BlockData restoreData;
    public RestorePagerAdapter(FragmentManager fm, String [] items,BlockData data) {
        super(fm);
        titles = items;
        this.restoreData = data;
    }

    /**
     * Positions that match neither tab index return null. Each created fragment is stored in a
     * field, so getSettingsFragment returns null until the pager has asked for that page.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if(TabType.TAB_WORD.getIndex() == position){

            blackListFragment = RestoreBlackListFragment.newInstance(position,restoreData);
            fragment = blackListFragment;
        }else if(TabType.TAB_SERIES.getIndex() == position){
            settingsFragment =  RestoreSettingsFragment.newInstance(position,restoreData);
            fragment = settingsFragment;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed directly by position, so the array needs at least getCount entries.
        return  titles[position];
    }



    public RestoreSettingsFragment getSettingsFragment() {
        return settingsFragment;
    }

    /**
     * Does not refresh the pager; the value is read the next time the pager calls getCount.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Returns the value last passed to setPageCount, or 0 before any call.
     */
    @Override
    public int getCount() {
        return pageCount;
    }
}
