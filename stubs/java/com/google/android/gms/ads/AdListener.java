// Stand-in for Google Mobile Ads' AdListener, with the members the callers override: onAdFailedToLoad, and
// a() (ad loaded) and c() (ad closed) as they write them.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }

    public void c() {
    }
}
