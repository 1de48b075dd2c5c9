/*
 * Base for the picker's sliders. A subclass gives the gradient ends and maps its thumb to one
 * colour channel through getPosition and setPosition. This class measures the bar, draws the
 * gradient and thumb, and turns touches into positions. A bar is inert until ColorPicker.addBar
 * sets picker.
 */
package com.yo.callblocker.pro.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar of the picker: touching it sets one part of the picker's colour.
 */
abstract class ColorBar extends View {

    ColorPicker picker;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.DKGRAY);
    }

    /** Colour at the left end, for the picker's current colour. */
    abstract int startColor();

    /** Colour at the right end. */
    abstract int endColor();

    /** Position of the thumb, 0 to 1. */
    abstract float getPosition();

    abstract void setPosition(float position);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (36 * getResources().getDisplayMetrics().density);
        // Asks for about 36dp of height and six times that in width, unless the parent constrains
        // either.
        setMeasuredDimension(resolveSize(height * 6, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picker == null) {
            return;
        }
        // Half the height is the inset at both ends, so the thumb circle, with radius 4/5 of that,
        // stays inside the view at positions 0 and 1.
        float half = getHeight() / 2f;
        barPaint.setShader(new LinearGradient(half, 0, getWidth() - half, 0, startColor(), endColor(),
                Shader.TileMode.CLAMP));
        canvas.drawRect(half, half / 2, getWidth() - half, half * 3 / 2, barPaint);
        thumbPaint.setStrokeWidth(half / 5);
        canvas.drawCircle(half + getPosition() * (getWidth() - 2 * half), half, half * 4 / 5, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (picker == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
            float half = getHeight() / 2f;
            // Maps x back through the same inset. On a bar 300px wide and 50px high, half is 25,
            // so x = 150 gives (150-25)/250 = 0.5. Math.max(1, ...) avoids dividing by zero on a
            // bar narrower than its insets.
            float position = (event.getX() - half) / Math.max(1, getWidth() - 2 * half);
            setPosition(Math.max(0, Math.min(1, position)));
            picker.colorChanged();
        }
        return true;
    }
}
