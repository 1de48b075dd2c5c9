/*
 * Two tab constants, each holding a fixed integer index (0 and 1) that getIndex returns.
 */
package com.yo.callblocker.pro.constant.type;

/**
 * Pages of the restore pager: the black list page and the settings page.
 */
public enum TabType {
    TAB_WORD(0),
    TAB_SERIES(1);

    private final int index;

    TabType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
