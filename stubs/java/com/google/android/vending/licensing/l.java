// Stand-in for Google Play licensing's server-managed policy (`l` as the callers write it). The licence server
// stand-in (LicenseChecker) always refuses, so the policy has no allowing answer to keep.
package com.google.android.vending.licensing;

import android.content.Context;

public class l {
    public l(Context context, AESObfuscator obfuscator) {
    }
}
