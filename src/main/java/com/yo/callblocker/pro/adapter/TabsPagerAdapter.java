/*
 * Supplies pages to a FragmentStatePagerAdapter, giving each position the page whose tab type id
 * equals it. Every page it creates is also kept in a field, so other code can reach the latest
 * instance of a tab through the getters. The page count does not come from the titles. It is
 * whatever setPageCount last stored.
 */
package com.yo.callblocker.pro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.yo.callblocker.pro.activity.CallLogsActivity;
import com.yo.callblocker.pro.activity.ContactLogsActivity;
import com.yo.callblocker.pro.activity.MessageLogsActivity;
import com.yo.callblocker.pro.activity.UnknownNumberActivity;
import com.yo.callblocker.pro.activity.fragment.SeriesFragment;
import com.yo.callblocker.pro.activity.fragment.WordFragment;
import com.yo.callblocker.pro.config.AppConstants;

public class TabsPagerAdapter
        extends FragmentStatePagerAdapter {

    /**
     * Each field holds the instance made by the latest getItem call for that tab, and stays null
     * until that tab is first created.
     */
    private WordFragment wordFragment;
    private SeriesFragment seriesFragment;
    private CallLogsActivity callLogsActivity;
    private UnknownNumberActivity unknownNumberActivity;
    private ContactLogsActivity contactLogsActivity;
    private MessageLogsActivity messageLogsActivity;

    private String[] titles;
    private String[] tabKeys;
    private int pageCount;

    public TabsPagerAdapter(FragmentManager fm, String[] titles, String[] tabKeys) {
        super(fm);
        this.titles = titles;
        this.tabKeys = tabKeys;
    }

    @Override
    public Fragment getItem(int position) {
        // Every call makes a new instance. FragmentStatePagerAdapter calls this again once it has
        // dropped a page, and the matching field is then replaced.
        if (AppConstants.TabType.TAB_WORD.getId() == position) {
            wordFragment = WordFragment.newInstance(position);
            return wordFragment;
        } else if (AppConstants.TabType.TAB_SERIES.getId() == position) {
            seriesFragment = SeriesFragment.newInstance(position);
            return seriesFragment;
        } else if (AppConstants.TabType.TAB_CALL_LOGS.getId() == position) {
            callLogsActivity = CallLogsActivity.newInstance(position);
            return callLogsActivity;
        } else if (AppConstants.TabType.TAB_SMS_LOGS.getId() == position) {
            messageLogsActivity = MessageLogsActivity.newInstance(position);
            return messageLogsActivity;
        } else if (AppConstants.TabType.TAB_CONTACTS.getId() == position) {
            contactLogsActivity = ContactLogsActivity.newInstance(position);
            return contactLogsActivity;
        } else if (AppConstants.TabType.TAB_UNKNOWN.getId() == position) {
            unknownNumberActivity = UnknownNumberActivity.newInstance(position);
            return unknownNumberActivity;
        }
        // A position that matches no tab type id returns null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed by position, so the titles array must have at least getCount entries,
        // or this throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    public WordFragment getWordFragment() {
        return wordFragment;
    }

    public SeriesFragment getSeriesFragment() {
        return seriesFragment;
    }

    public CallLogsActivity getCallLogsActivity() {
        return callLogsActivity;
    }

    public ContactLogsActivity getContactLogsActivity() {
        return contactLogsActivity;
    }

    public MessageLogsActivity getMessageLogsActivity() {
        return messageLogsActivity;
    }

    public UnknownNumberActivity getUnknownNumberActivity() {
        return unknownNumberActivity;
    }

    /**
     * Does not notify the pager. The new count takes effect when the pager next reads getCount.
     */
    public void setPageCount(int pageCount){
        this.pageCount = pageCount;
    }

    /**
     * Returns the value last passed to setPageCount, or 0 if none was set.
     */
    @Override
    public int getCount() {
        return pageCount;
    }
}
