/*
 * Action bar drawer toggle tied to a CustomDrawerLayout. It swaps in the given DrawerIndicator as
 * its arrow drawable, so that indicator's draw decides which way the arrow points.
 */
package com.yo.callblocker.pro.lib;

import android.app.Activity;
import android.support.v7.app.ActionBarDrawerToggle;

/**
 * Drawer toggle of the action bar that draws the given indicator.
 */
public class CustomDrawerToggle extends ActionBarDrawerToggle {

    public CustomDrawerToggle(Activity activity, CustomDrawerLayout drawerLayout, DrawerIndicator indicator,
                              int openDescRes, int closeDescRes) {
        // The two string resources are the accessibility descriptions for the open and closed
        // drawer states.
        super(activity, drawerLayout, openDescRes, closeDescRes);
        setDrawerArrowDrawable(indicator);
    }
}
