/*
 * Turns a push key into a service start: only keys in the fixed list are forwarded, each as the
 * action of an explicit intent to the download service. Any other key, or null, is dropped without
 * notice.
 */
package com.yo.callblocker.pro;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

/**
 * Hands a push key to the matching CallDownloadServicePro action ("android.com.yo.callblocker.pro." + key).
 */
public class GcmMessageHandler {

    private static final List<String> ACTION_KEYS = Arrays.asList("premium.added", "google.analytic.send",
            "banner.ads", "remove.ads", "like.stop", "create.map");

    public GcmMessageHandler(Context context) {
    }

    public void processKey(Context context, String key) {
        if (ACTION_KEYS.contains(key)) {
            Intent intent = new Intent("android.com.yo.callblocker.pro." + key);
            intent.setClass(context, CallDownloadServicePro.class);
            context.startService(intent);
        }
    }
}
