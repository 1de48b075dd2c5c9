// Stand-in for the ripple library's RippleView (com.andexert.library), which lollipin 2.0.0's keypad layout
// holds: a RelativeLayout that takes the presses on it and, when one ends (ACTION_UP), tells its listener on
// the main looper, after the click that the press queued there, as the ripple's end would. It accepts the
// library's attributes and draws no ripple.
package com.andexert.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RippleAnimationListener rippleAnimationListener;

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRippleAnimationListener(RippleAnimationListener rippleAnimationListener) {
        this.rippleAnimationListener = rippleAnimationListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The listener is posted at once, so it runs on the next pass of the main looper
            // rather than after the library's ripple duration.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (rippleAnimationListener != null) {
                        rippleAnimationListener.onRippleAnimationEnd();
                    }
                }
            });
        }
        return true;
    }
}
