// Part of the stand-in for Play-services' SafeParcelReader (`a`): holds its exception, which its callers write
// as a.a. Java forbids a class nested in a class of the same name, so `a` inherits it from here.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public interface ReaderErrors {
    class a extends RuntimeException {
        public a(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }
}
