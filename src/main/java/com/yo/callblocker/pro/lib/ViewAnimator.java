/*
 * Static helpers that animate a view's layout height over 300 ms by rewriting LayoutParams.height
 * on each frame and requesting layout. expand measures the natural height first and grows from 1
 * px. collapse shrinks from the last measured height and then hides the view. Both set the height
 * back to WRAP_CONTENT when they finish. scrollToAfterExpand waits the same duration, so the list
 * scrolls after the row has grown.
 */
package com.yo.callblocker.pro.lib;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;

/**
 * Height animations for the expandable tool rows and settings panels.
 */
public class ViewAnimator {

    private static final long DURATION = 300L;

    public static void expand(final View view) {
        // Measures against the parent's width when it is known, so wrapping text gets the right
        // height; otherwise the width is unconstrained.
        int width = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // Requires the view to have LayoutParams. The tiny height is set before the view turns
        // visible, so it does not show at full size for a frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame WRAP_CONTENT replaces the fixed number, so later content
                // changes resize the view. Example: a 200 px target is 100 px at half time.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation system that bounds change, so layout runs again on every
                // frame.
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Scrolls the list to a row once an expand started with it has ended, so the whole grown row
     * shows.
     */
    public static void scrollToAfterExpand(final AbsListView list, final int position) {
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                list.smoothScrollToPosition(position);
            }
        }, DURATION);
    }

    public static void collapse(final View view) {
        // Uses the height measured in the last layout; a view that was never laid out gives 0 and
        // is only hidden at the end.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The view is hidden before WRAP_CONTENT comes back, so it does not pop back
                    // to full size.
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // Example: an initial height of 200 px at interpolated time 0.25 gives 150 px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
