/*
 * Keeps usage events in memory in one process-wide instance. All three recording methods append
 * the event and write a debug line. send writes the pending events to the log in the order they
 * were recorded, then empties the list. The context arguments are not used.
 */
package com.yo.callblocker.pro.backup;

import android.content.Context;

import com.yo.callblocker.pro.util.LogHelper;

import java.util.ArrayList;

/**
 * Records usage events locally; there is no analytics backend. send() hands the recorded events
 * on to the log and clears them.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";
    private static AnalyticsTracker instance;
    private final ArrayList<String> events = new ArrayList<String>();

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public synchronized void logEvent(Context context, String event) {
        events.add(event);
        LogHelper.debug(TAG, event);
    }

    public void trackEvent(Context context, String event) {
        logEvent(context, event);
    }

    public void track(Context context, String event) {
        logEvent(context, event);
    }

    public synchronized void send(Context context) {
        for (String event : events) {
            LogHelper.log(TAG, "send: " + event);
        }
        events.clear();
    }
}
