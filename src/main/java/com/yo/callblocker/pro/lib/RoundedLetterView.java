/*
 * View that paints a circle filling the shorter side and draws titleText centred on it, with the
 * text size equal to the radius. setBackgroundColor is redirected to the circle paint. The text
 * setters only change paint state and invalidate, so all geometry is worked out in onDraw from the
 * current size.
 */
package com.yo.callblocker.pro.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Letter avatar: a filled circle in the given colour with one letter in its middle.
 */
public class RoundedLetterView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, because setTitleText maps null to empty; an empty title draws only the circle.
     */
    private String titleText = "";

    public RoundedLetterView(Context context) {
        this(context, null);
    }

    public RoundedLetterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedLetterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        circlePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTitleText(String text) {
        titleText = text == null ? "" : text;
        invalidate();
    }

    public void setTextTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    /** Colours the circle, not the whole view. */
    @Override
    public void setBackgroundColor(int color) {
        // super is not called, so the view's own background drawable is left as it was.
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // The size follows the radius, so a 100 px wide view gets 50 px text.
        textPaint.setTextSize(radius);
        // Moving the baseline by half of descent plus ascent (ascent is negative) puts the glyphs'
        // vertical middle on cy. Example: ascent -40 and descent 10 place the baseline 15 px below
        // the centre.
        canvas.drawText(titleText, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
