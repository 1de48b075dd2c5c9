/*
 * DrawerLayout with a no-argument closeDrawer that closes the drawer at the start edge, which is
 * left or right depending on layout direction.
 */
package com.yo.callblocker.pro.lib;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * Drawer layout of the home screen; its menu drawer sits at the start edge.
 */
public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds an overload and does not override the inherited closeDrawer methods that take a gravity
     * or a view.
     */
    public void closeDrawer() {
        closeDrawer(GravityCompat.START);
    }
}
