// Stand-in for Google Mobile Ads' AdListener, with the members the callers override: onAdFailedToLoad,
// onAdLoaded and onAdClosed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
