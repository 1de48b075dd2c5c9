package com.yo.callblocker.pro.service;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Shows the count on the launcher icon badge.
 */
public class ServiceLauncher {

    public static void launch(Context context, int count) throws ServiceLaunchException {
        try {
            ShortcutBadger.applyCountOrThrow(context, count);
        } catch (ShortcutBadgeException e) {
            throw new ServiceLaunchException(e.getMessage(), e);
        }
    }
}
