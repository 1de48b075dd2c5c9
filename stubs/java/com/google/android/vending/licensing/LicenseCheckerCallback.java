// Stand-in for Google Play licensing's LicenseCheckerCallback (names as the callers write them):
// a = allow, b = dontAllow, c = applicationError; each takes a reason / error code.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void a(int reason);

    void b(int reason);

    void c(int errorCode);
}
