// Stand-in for Play-services' SafeParcelReader (`a` as its callers write it), reading what the writer `b`
// writes: b(parcel) reads a block header and returns the block's end, a(parcel) a field header, a(header) its
// id, b(parcel, header) skips the field; g/c/i/q read int/boolean/long/String and a(parcel, header, creator) a
// Parcelable. A malformed block throws a.a (inherited from ReaderErrors).
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class a implements ReaderErrors {
    private a() {
    }

    private static int size(Parcel parcel, int header) {
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            return header >> 16 & 0xFFFF;
        }
        return parcel.readInt();
    }

    private static void expect(Parcel parcel, int header, int expected) {
        int size = size(parcel, header);
        if (size != expected) {
            throw new ReaderErrors.a("Expected size " + expected + " got " + size + " (0x"
                    + Integer.toHexString(size) + ")", parcel);
        }
    }

    public static int a(Parcel parcel) {
        return parcel.readInt();
    }

    public static int a(int header) {
        return header & 0xFFFF;
    }

    public static int b(Parcel parcel) {
        int header = a(parcel);
        if (a(header) != b.OBJECT_HEADER) {
            throw new ReaderErrors.a("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new ReaderErrors.a("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    public static void b(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static int g(Parcel parcel, int header) {
        expect(parcel, header, 4);
        return parcel.readInt();
    }

    public static boolean c(Parcel parcel, int header) {
        expect(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    public static long i(Parcel parcel, int header) {
        expect(parcel, header, 8);
        return parcel.readLong();
    }

    public static String q(Parcel parcel, int header) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    public static <T extends Parcelable> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }
}
