/*
 * Drives only the value channel, writing it straight into the picker's shared HSV array. The
 * gradient runs from black to the current hue and saturation at full value, and position 0.25 sets
 * value 0.25.
 */
package com.yo.callblocker.pro.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Sets the value (brightness) of the picker's colour, dark at the left.
 */
public class SVBar extends ColorBar {

    public SVBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int startColor() {
        return Color.BLACK;
    }

    @Override
    int endColor() {
        float[] hsv = picker.hsv();
        return Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
    }

    @Override
    float getPosition() {
        return picker.hsv()[2];
    }

    @Override
    void setPosition(float position) {
        picker.hsv()[2] = position;
    }
}
