// Stand-in for Google Mobile Ads' InterstitialAd under the name HomeActivity writes (`f`): a(String) = set ad
// unit id, a(a_2) = set listener, a() = is loaded, b() = show. No ad is ever loaded, so it never shows and
// its unit id and listener are never used.
package com.google.android.gms.ads;

import android.content.Context;

public final class f {
    public f(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a_2 adListener) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
