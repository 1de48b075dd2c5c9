/*
 * Sole owner of the colour, kept as HSV plus a separate alpha. The ring sets hue; attached bars
 * write saturation, value or alpha straight into that state and then call colorChanged.
 * colorChanged redraws the ring and every bar, because each bar's gradient depends on the other
 * channels, and then reports the new colour to the listener.
 */
package com.yo.callblocker.pro.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Hue ring: touching the ring picks the hue, the centre shows the colour. Added bars set
 * saturation, value and opacity.
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Shared by reference with the bars through hsv(). Index 0 is hue in degrees; indexes 1 and 2
     * are saturation and value, each from 0 to 1.
     */
    private final float[] hsv = new float[3];
    private int alpha = 0xff;
    /**
     * Set once, from the starting colour, and not changed afterwards by the code here.
     */
    private int oldColor;
    private boolean showOldCenterColor = true;
    private OnColorChangedListener listener;
    private final ArrayList<ColorBar> bars = new ArrayList<ColorBar>();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Color.colorToHSV(0xff78ff00, hsv);
        oldColor = getColor();
        ringPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.DKGRAY);
    }

    public void setShowOldCenterColor(boolean show) {
        showOldCenterColor = show;
        invalidate();
    }

    public void addSVBar(SVBar bar) {
        addBar(bar);
    }

    public void addOpacityBar(OpacityBar bar) {
        addBar(bar);
    }

    public void addSaturationBar(SaturationBar bar) {
        addBar(bar);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    private void addBar(ColorBar bar) {
        bar.picker = this;
        bars.add(bar);
        bar.invalidate();
    }

    float[] hsv() {
        return hsv;
    }

    int alpha() {
        return alpha;
    }

    void setAlphaValue(int alpha) {
        this.alpha = alpha;
    }

    void colorChanged() {
        invalidate();
        for (ColorBar bar : bars) {
            bar.invalidate();
        }
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) (240 * getResources().getDisplayMetrics().density);
        // Always square: the smaller of the sizes allowed for width and height, preferring 240dp.
        int size = Math.min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float ringWidth() {
        return getWidth() / 8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float ring = ringWidth();
        // The stroke is centred on radius. For a 240px view, ring is 30 and radius is 90, so the
        // stroke spans 75 to 105 from the centre, and the centre disc below has radius 60.
        float radius = Math.min(cx, cy) - ring;
        ringPaint.setStrokeWidth(ring);
        ringPaint.setShader(new SweepGradient(cx, cy, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        canvas.drawCircle(cx, cy, radius, ringPaint);
        float centre = radius - ring;
        rect.set(cx - centre, cy - centre, cx + centre, cy + centre);
        fillPaint.setColor(getColor());
        // Arcs start at 3 o'clock and run clockwise, so 270 to 450 is the right half, showing the
        // new colour, and 90 to 270 is the left half, showing the old one.
        canvas.drawArc(rect, showOldCenterColor ? 270 : 0, showOldCenterColor ? 180 : 360, true, fillPaint);
        if (showOldCenterColor) {
            fillPaint.setColor(oldColor);
            canvas.drawArc(rect, 90, 180, true, fillPaint);
        }
        // The thumb lands on its hue because the sweep gradient starts red at 0 degrees and turns
        // clockwise, the same way atan2 runs on screen coordinates.
        double angle = Math.toRadians(hsv[0]);
        thumbPaint.setStrokeWidth(ring / 6);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
                ring / 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        // A press that starts inside the inner circle is refused and leaves the hue alone. In the
        // 240px example the limit is 120 - 2*30 = 60.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && Math.hypot(dx, dy) < Math.min(getWidth(), getHeight()) / 2f - 2 * ringWidth()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
            // Adding 360 before the modulo turns atan2's -180..180 range into 0..360. A point
            // straight above the centre gives -90, which is stored as 270.
            hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
            colorChanged();
        }
        return true;
    }
}
