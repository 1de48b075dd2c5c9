// Stand-in for Play-services Places' zzm, the value that the first commit's l.java parcels: version `a`, and
// a() filter, b() interval, c() priority, d() expiration, e() and f() two flags.
package com.google.android.gms.location.places;

public class zzm {
    public final int a;
    private final PlaceFilter filter;
    private final long interval;
    private final int priority;
    private final long expiration;
    private final boolean flag6;
    private final boolean flag7;

    public zzm(int versionCode, PlaceFilter filter, long interval, int priority, long expiration, boolean flag6,
            boolean flag7) {
        this.a = versionCode;
        this.filter = filter;
        this.interval = interval;
        this.priority = priority;
        this.expiration = expiration;
        this.flag6 = flag6;
        this.flag7 = flag7;
    }

    public PlaceFilter a() {
        return filter;
    }

    public long b() {
        return interval;
    }

    public int c() {
        return priority;
    }

    public long d() {
        return expiration;
    }

    public boolean e() {
        return flag6;
    }

    public boolean f() {
        return flag7;
    }
}
