/*
 * Callback contract through which the Add screen's tab pages report back to the screen hosting
 * them.
 */
package com.yo.callblocker.pro;

/**
 * Implemented by the "Add" screen; its tab pages report their selection counts, the "Add" press
 * and changes of the block list through it.
 */
public interface ContactSelectionListener {

    void onCountChanged(int tabIndex, int count);

    void refreshTabs();

    void reloadData();
}
