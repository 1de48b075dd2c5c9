// Stand-in for Google Play licensing's LicenseChecker: a licence server that always refuses. checkAccess
// answers on the main looper, like a server reply, with the dont-allow callback (b) and the NOT_LICENSED
// reason. Nothing makes it allow.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private static final int NOT_LICENSED = 0x231;

    private Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, l policy, String publicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.b(NOT_LICENSED);
            }
        });
    }

    public synchronized void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
