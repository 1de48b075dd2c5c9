// Stand-in for Firebase's RemoteMessage: the push message's data, as the extras of the intent that carried it.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Keeps the bundle but, unlike the library, offers no getData or other accessor.
 */
public final class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }
}
