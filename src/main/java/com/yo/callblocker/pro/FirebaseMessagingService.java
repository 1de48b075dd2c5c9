/*
 * Extends the library's messaging service with an empty onMessageReceived, so delivered messages
 * get no handling here.
 */
package com.yo.callblocker.pro;

import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
