// Stand-in for Google Mobile Ads' AdSize; `a` (as AppUtils writes it) is the standard banner.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize a = new AdSize();

    private AdSize() {
    }
}
