/*
 * Drives saturation by writing into the picker's shared HSV array. Both ends keep the current hue
 * and value, so the bar runs from the grey of that value to the fully saturated colour, and
 * position 0.5 sets saturation 0.5.
 */
package com.yo.callblocker.pro.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Sets the saturation of the picker's colour, grey at the left.
 */
public class SaturationBar extends ColorBar {

    public SaturationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int startColor() {
        float[] hsv = picker.hsv();
        return Color.HSVToColor(new float[]{hsv[0], 0f, hsv[2]});
    }

    @Override
    int endColor() {
        float[] hsv = picker.hsv();
        return Color.HSVToColor(new float[]{hsv[0], 1f, hsv[2]});
    }

    @Override
    float getPosition() {
        return picker.hsv()[1];
    }

    @Override
    void setPosition(float position) {
        picker.hsv()[1] = position;
    }
}
