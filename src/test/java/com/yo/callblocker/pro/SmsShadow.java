/*
 * Replaces SmsManager.divideMessage for the tests, so any text, however long, goes out as a single
 * part.
 */
package com.yo.callblocker.pro;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Robolectric's SmsManager can't divide a text (the device has no SMS service); here a text is one part.
 * Set for every test in robolectric.properties: SmsManager.getDefault() is made once per sandbox.
 */
@Implements(SmsManager.class)
public class SmsShadow extends ShadowSmsManager {

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        // A new ArrayList is returned, not the fixed-size list from singletonList, so a caller can
        // still add to or remove from the parts it gets back.
        return new ArrayList<String>(Collections.singletonList(text));
    }
}
