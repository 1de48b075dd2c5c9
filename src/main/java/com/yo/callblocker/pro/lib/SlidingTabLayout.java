/*
 * Horizontal tab strip kept in step with a ViewPager. setViewPager clears the strip, registers an
 * internal page listener and builds one tab per adapter page, so setCustomTabView,
 * setDistributeEvenly and setSelectedCount must come before it to affect the built tabs. Page
 * callbacks move the TabStrip indicator and scroll this view, then go on to the optional outside
 * listener. Badge counts are kept as strings in an array shared with the caller and written into
 * each tab's count view by showCount.
 */
package com.yo.callblocker.pro.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip bound to a ViewPager: one tab per page with its title and a count badge, and a
 * coloured indicator under the selected tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour for a page position; without a colorizer the indicator is white.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The only child of this scroll view. It holds the tab views in page order, so child index
     * equals page position.
     */
    private final TabStrip tabStrip;
    /**
     * A value of 0 means plain TextView tabs are built instead of inflating a layout.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    /**
     * A value of 0 means tabs have no count badge, and showCount does nothing.
     */
    private int tabViewCountViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /**
     * Holds the caller's array by reference, so updateCount writes into that same array.
     */
    private String[] counts;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Called by the internal listener after it has updated the strip; it is not registered on the
     * pager itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    public void setCustomTabView(int layoutResId, int textViewId, int countViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
        tabViewCountViewId = countViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Existing tabs are dropped first so that building again does not duplicate them.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    /** Badge texts per tab position; shown again by refreshTabs or when the tabs are built. */
    public void setSelectedCount(String[] counts) {
        this.counts = counts;
    }

    /**
     * Applies the current counts again to every built tab, for example after the caller changed
     * the array in place.
     */
    public void refreshTabs() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            showCount(i);
        }
    }

    public void updateCount(int position, int count) {
        // A missing array or an out-of-range position is ignored. The count is stored as text,
        // where showCount and getTotalCount read it.
        if (counts != null && position >= 0 && position < counts.length) {
            counts[position] = String.valueOf(count);
            showCount(position);
        }
    }

    /**
     * Adds every entry that parses as an int and skips null, empty or non-numeric ones; {"3", "",
     * "x", "2"} gives 5.
     */
    public int getTotalCount() {
        int total = 0;
        if (counts != null) {
            for (String count : counts) {
                try {
                    total += Integer.parseInt(count);
                } catch (Exception e) {
                }
            }
        }
        return total;
    }

    private void showCount(int position) {
        View tabView = tabStrip.getChildAt(position);
        // Returns when no tab exists yet at this position or no count view id is set.
        if (tabView == null || tabViewCountViewId == 0) {
            return;
        }
        TextView countView = (TextView) tabView.findViewById(tabViewCountViewId);
        if (countView == null) {
            return;
        }
        String count = counts != null && position < counts.length ? counts[position] : null;
        // An empty value or "0" hides the badge; any other text, such as "12", is shown exactly as
        // stored.
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setText(count);
            countView.setVisibility(View.VISIBLE);
        }
    }

    private void populateTabStrip() {
        // Precondition: the pager must already have its adapter set.
        final PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // titleView is null when the id is not in the inflated layout, and the title is
                // then skipped below.
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(Color.WHITE);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                        getResources().getDisplayMetrics());
                titleView.setPadding(padding, padding, padding, padding);
                tabView = titleView;
            }
            if (distributeEvenly) {
                // Inflating with tabStrip as root gives LinearLayout params, which are reused
                // here. Width 0 with weight 1 gives every tab an equal share of the strip's width.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                }
                lp.width = 0;
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            // Copied to a final local so each click listener selects its own page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
            // The badge and the selected state are set as each tab is added, so counts given
            // before setViewPager show at once.
            showCount(i);
            tabView.setSelected(i == viewPager.getCurrentItem());
        }
        // Places the indicator under the current page, with no offset, before any scroll event
        // arrives.
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Scrolls so the tab's left edge plus the partial offset lines up with this view's
            // left edge.
            scrollTo(selectedChild.getLeft() + positionOffset, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // The scroll follows the drag: at positionOffset 0.5 on a 200 px tab, the strip
            // scrolls 100 px past that tab's left edge.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Only the new page's tab is marked selected, so tab selectors show a single
                // active tab.
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private static class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        /**
         * 3 dp, converted to pixels once when the strip is built.
         */
        private final int indicatorHeight;
        private TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this turns drawing back on so the indicator
            // gets painted.
            setWillNotDraw(false);
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics());
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (getChildCount() == 0) {
                return;
            }
            // Clamped so that a stored position beyond the current tabs still picks the last tab.
            View selectedTitle = getChildAt(Math.min(selectedPosition, getChildCount() - 1));
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear blend between the current and the next tab during a swipe. Example:
                // offset 0.25 with current left 0 and next left 200 gives left 50.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1f - selectionOffset) * right);
            }
            // The colour follows selectedPosition and not the blend, so it only changes when the
            // position moves to the next page.
            indicatorPaint.setColor(colorizer != null ? colorizer.getIndicatorColor(selectedPosition) : Color.WHITE);
            // Draws a bar indicatorHeight tall along the bottom edge of the strip.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
