/*
 * Immutable pair of a drawer row's title and icon resource id, both fixed by the constructor
 * because there are no setters.
 */
package com.yo.callblocker.pro.model;

/**
 * A navigation drawer row: title and icon resource.
 */
public class DrawerItem {

    private String title;
    private int iconRes;

    public DrawerItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
