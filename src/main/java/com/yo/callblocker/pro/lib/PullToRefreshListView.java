/*
 * Pull-to-refresh list built on a header TextView that starts at zero height and grows with the
 * drag. onTouchEvent tracks a pull only while the list is at its top and not already refreshing,
 * stretches the header by half the finger travel, and on a release past the threshold sets
 * refreshing and calls the listener once. The refreshing flag stays set until the owner calls
 * onRefreshComplete; until then no new pull starts and the header stays open. Positions given to
 * the wrapped click listener are shifted past the header.
 */
package com.yo.callblocker.pro.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that calls its OnRefreshListener when the list, scrolled to the top, is pulled down
 * and let go. Item clicks are reported with adapter positions (the pull header gives -1).
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Finger travel, in dp, that a release must reach. It is converted to pixels on every event
     * using the display density; for example, 60 dp at density 2 needs 120 px.
     */
    private static final float PULL_DISTANCE_DP = 60f;
    private final TextView headerView;
    private OnRefreshListener refreshListener;
    /**
     * Y of the pull start in view pixels, or -1 while no pull is being tracked.
     */
    private float startY = -1;
    private boolean refreshing = false;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(Color.DKGRAY);
        headerView.setText("Pull down to refresh");
        headerView.setPadding(0, 0, 0, 0);
        headerView.setHeight(0);
        // Added as a non-selectable header with no data, so adapter items sit
        // getHeaderViewsCount() positions further down the list.
        addHeaderView(headerView, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Clears the flag that blocks new pulls and closes the header; without this call the list
     * stays in the refreshing state.
     */
    public void onRefreshComplete() {
        refreshing = false;
        headerView.setText("Pull down to refresh");
        headerView.setHeight(0);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example with one header: list position 3 becomes adapter position 2. Any
                // position inside the header range is reported as -1.
                int adapterPosition = position - getHeaderViewsCount();
                listener.onItemClick(parent, view, adapterPosition < 0 ? -1 : adapterPosition, id);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down event while the list is not at the top stores -1, but a later MOVE can
                // still start the pull once the list reaches the top.
                startY = isAtTop() && !refreshing ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY < 0 && isAtTop() && !refreshing) {
                    startY = event.getY();
                }
                if (startY >= 0) {
                    // The header grows by half the finger travel and never below 0, and pulled * 2
                    // recovers the travel for the threshold test. Example: 130 px of travel shows
                    // a 65 px header, and against a 120 px threshold the text switches to the
                    // release prompt.
                    int pulled = (int) Math.max(0, (event.getY() - startY) / 2);
                    headerView.setHeight(pulled);
                    headerView.setText(pulled * 2 >= pullDistance ? "Release to refresh" : "Pull down to refresh");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real UP past the full threshold starts a refresh. CANCEL or a short pull
                // collapses the header, unless a refresh is already running.
                if (startY >= 0 && event.getAction() == MotionEvent.ACTION_UP
                        && event.getY() - startY >= pullDistance) {
                    refreshing = true;
                    headerView.setText("Refreshing...");
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (!refreshing) {
                    headerView.setHeight(0);
                }
                startY = -1;
                break;
        }
        // Every event is still passed to ListView, so normal scrolling and item clicks keep
        // working during a pull.
        return super.onTouchEvent(event);
    }

    private boolean isAtTop() {
        // The list counts as at the top when the first visible row is within the header count and
        // the first child is not scrolled above the top edge. An empty list counts as at the top.
        return getFirstVisiblePosition() <= getHeaderViewsCount() && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }
}
