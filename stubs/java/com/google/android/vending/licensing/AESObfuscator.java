// Stand-in for Google Play licensing's AESObfuscator (salt, package name, device id). The licence server
// stand-in stores no answer, so there is nothing to obfuscate and the arguments are not kept.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
