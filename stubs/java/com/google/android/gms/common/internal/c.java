// Stand-in for Play-services' Preconditions (`c` as its callers write it): a(ref) is checkNotNull.
package com.google.android.gms.common.internal;

public final class c {
    private c() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
