// Stand-in for Google Mobile Ads' AdListener under the name HomeActivity writes (`a_2`): a(int) = failed to
// load, a() = loaded, c() = closed.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a(int errorCode) {
    }

    public void a() {
    }

    public void c() {
    }
}
