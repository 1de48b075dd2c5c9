/*
 * Writes and reads zzm objects in the SafeParcel format, where each field is tagged with a numeric
 * id. The static writer puts fields 2 to 7, plus a version code under id 1000, inside one object
 * header. The reader walks the tagged fields until the header's end, assigning each by id, then
 * builds zzm through its constructor. createFromParcel and newArray delegate to the typed
 * overloads, so the Parcelable machinery can build single instances and arrays.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class l implements Parcelable.Creator {
    /**
     * The ids written here must match the case labels in the reader. The start offset from
     * beginObjectHeader is handed to finishObjectHeader, which closes the header so the reader's
     * validateObjectHeader can find where this object ends.
     */
    static void a(zzm value, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 2, value.a(), flags, false);
        SafeParcelWriter.writeLong(parcel, 3, value.b());
        SafeParcelWriter.writeInt(parcel, 4, value.c());
        SafeParcelWriter.writeLong(parcel, 5, value.d());
        SafeParcelWriter.writeBoolean(parcel, 6, value.e());
        SafeParcelWriter.writeBoolean(parcel, 7, value.f());
        SafeParcelWriter.writeInt(parcel, 1000, value.a);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public zzm a(Parcel parcel) {
        // The initial values are what the result gets for fields absent from the parcel. For
        // example, a parcel holding only field 2 yields -1, -1, Long.MAX_VALUE, false, false, and
        // version 0.
        boolean boolField7 = false;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        PlaceFilter placeFilter = null;
        long longField3 = -1;
        int intField4 = -1;
        long longField5 = Long.MAX_VALUE;
        boolean boolField6 = false;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                default: {
                    // Skipping unknown ids by their header-declared size lets parcels that carry
                    // extra fields still parse.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
                case 1000: {
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 7: {
                    boolField7 = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 6: {
                    boolField6 = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
                case 5: {
                    longField5 = SafeParcelReader.readLong(parcel, header);
                    continue;
                }
                case 4: {
                    intField4 = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 3: {
                    longField3 = SafeParcelReader.readLong(parcel, header);
                    continue;
                }
                // Case 2 has no body, so it falls out of the switch to the statement after it,
                // which reads the PlaceFilter. Every other case continues the loop before reaching
                // that statement.
                case 2: 
            }
            placeFilter = SafeParcelReader.createParcelable(parcel, header, PlaceFilter.CREATOR);
        }
        // If a field's declared size carried the read position past end, this check throws a
        // ParseException instead of returning a partly read object.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }
        // The constructor takes the version code first, so the argument order differs from the
        // field-id order used by the writer.
        return new zzm(versionCode, placeFilter, longField3, intField4, longField5, boolField6, boolField7);
    }

    public zzm[] a(int size) {
        return new zzm[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return a(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return a(size);
    }
}
