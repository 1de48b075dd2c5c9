/*
 * Reads the string extra "t" from each broadcast it receives. When that key is non-empty and the
 * action is the c2dm RECEIVE action, it stops the broadcast and passes the key to
 * GcmMessageHandler. Any other action, or an empty key, is logged and ignored. Any exception is
 * logged instead of propagating.
 */
package com.yo.callblocker.pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.yo.callblocker.pro.util.LogHelper;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {
    private final String logTag = "TEST";
    private final String keyName = "t";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogHelper.debug(logTag, "FirebaseDataReceiver -->");
            if (context == null || intent == null) {
                return;
            }
            Bundle messageData = intent.getExtras();
            // getExtras returns null when the intent carries no extras. The getString call then
            // throws, and the catch below only logs it.
            String key = messageData.getString(keyName);

            LogHelper.debug(logTag, "key -->" + key);

            if (!TextUtils.isEmpty(key)) {
                switch (intent.getAction()) {
                    case "com.google.android.c2dm.intent.RECEIVE":
                        // Stops lower-priority receivers from getting this ordered broadcast
                        // before the key is handled.
                        abortBroadcast();
                        GcmMessageHandler handler = new GcmMessageHandler(context);
                        handler.processKey(context, key);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogHelper.debug(logTag, "FirebaseDataReceiver error -->" + e);
        }
    }
}
