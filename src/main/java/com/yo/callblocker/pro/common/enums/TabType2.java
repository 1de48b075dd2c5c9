/*
 * Gives each home tab a fixed page index, returned alike by getPosition and getIndex. The numbers
 * follow declaration order, 0 to 2.
 */
package com.yo.callblocker.pro.common.enums;

/**
 * Home screen tabs, in the order of the pager pages and the tab title and badge arrays.
 */
public enum TabType2 {
    TAB_BLACKLIST(0), TAB_CALL(1), TAB_SMS(2);

    private final int position;

    TabType2(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public int getIndex() {
        return position;
    }
}
