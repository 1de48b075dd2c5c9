/*
 * Static shortcuts for debug and info logging through android.util.Log. The one-argument forms use
 * the fixed tag "CallBlocker", and the others take the caller's tag. The three-argument debug
 * joins its label and message with ": ", so ("T", "id", "7") logs "id: 7" under tag T.
 */
package com.yo.callblocker.pro.util;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log.
 */
public class LogHelper {

    private static final String TAG = "CallBlocker";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String label, String message) {
        Log.d(tag, label + ": " + message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
