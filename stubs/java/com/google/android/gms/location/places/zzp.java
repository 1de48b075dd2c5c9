// Stand-in for Play-services Places' zzp, the value that the first commit's m.java parcels: version `e`, a
// string `f` and an int `g`.
package com.google.android.gms.location.places;

public class zzp {
    public final int e;
    public final String f;
    public final int g;

    public zzp(int versionCode, String f, int g) {
        this.e = versionCode;
        this.f = f;
        this.g = g;
    }
}
