/*
 * DrawerArrowDrawable that sets its arrow direction from isMirrored on every draw. Here isMirrored
 * always returns false, so the arrow points left unless a subclass overrides it.
 */
package com.yo.callblocker.pro.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;

/**
 * Drawer indicator (bars turning into an arrow); isMirrored tells which way the arrow points.
 */
public class DrawerIndicator extends DrawerArrowDrawable {

    public DrawerIndicator(Activity activity) {
        super(activity);
    }

    public boolean isMirrored() {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // The direction is set before super.draw so it applies to the frame being drawn now.
        setDirection(isMirrored() ? ARROW_DIRECTION_RIGHT : ARROW_DIRECTION_LEFT);
        super.draw(canvas);
    }
}
