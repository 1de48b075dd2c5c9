/*
 * Turns text into one-line Base64 of its UTF-8 bytes and back. Null input gives an empty string in
 * both directions. getLicenseKey returns its argument unchanged.
 */
package com.yo.callblocker.pro.crypto;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The backup file's own reversible text encoding (Base64 of UTF-8, one line), and the
 * licence key hand-over.
 */
public class StringCipher {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public StringCipher(Context context) {
    }

    public String encode(String text) {
        if (text == null) {
            return "";
        }
        // NO_WRAP keeps the output free of line breaks, so decode reads it back with the same
        // flag.
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public String decode(String text) {
        if (text == null) {
            return "";
        }
        // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException, and
        // nothing here catches it.
        return new String(Base64.decode(text, Base64.NO_WRAP), UTF_8);
    }

    public String getLicenseKey(String key) {
        return key;
    }
}
