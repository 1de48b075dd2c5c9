/*
 * Drives the picker's alpha. The bar fades from the current colour fully transparent to fully
 * opaque, and position p becomes alpha round(p*255), so the middle, 0.5, gives 128.
 */
package com.yo.callblocker.pro.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Sets the opacity of the picker's colour, transparent at the left.
 */
public class OpacityBar extends ColorBar {

    public OpacityBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int startColor() {
        return Color.HSVToColor(0, picker.hsv());
    }

    @Override
    int endColor() {
        return Color.HSVToColor(picker.hsv());
    }

    @Override
    float getPosition() {
        return picker.alpha() / 255f;
    }

    @Override
    void setPosition(float position) {
        picker.setAlphaValue(Math.round(position * 255));
    }
}
