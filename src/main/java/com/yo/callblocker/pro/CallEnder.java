/*
 * Ends the active or ringing call through the platform telecom service, using one process-wide
 * instance that getInstance builds on first use. Callers get a boolean rather than an exception:
 * platforms before API 28 and a denied call permission both come back as false.
 */
package com.yo.callblocker.pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

/**
 * Ends the ringing or current call through TelecomManager (API 28+, ANSWER_PHONE_CALLS).
 */
public class CallEnder {

    private static CallEnder instance;
    private final Context context;

    private CallEnder(Context context) {
        // The application context is kept, so the shared instance holds no reference to the
        // activity or service that first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized CallEnder getInstance(Context context) {
        if (instance == null) {
            instance = new CallEnder(context);
        }
        return instance;
    }

    /**
     * Returns false when the call could not be ended (older platform, no permission).
     */
    @SuppressLint("MissingPermission")
    public boolean endCall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            return telecomManager != null && telecomManager.endCall();
        } catch (SecurityException e) {
            return false;
        }
    }
}
