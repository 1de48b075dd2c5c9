/*
 * Serializes zzp as SafeParcel fields: a string under id 1, an int under id 2 and the version code
 * under id 1000. The reader matches ids back to zzp's constructor, and Parcelable callers reach
 * both directions through createFromParcel and newArray.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class m implements Parcelable.Creator {
    /**
     * The public fields f, g and e map to ids 1, 2 and 1000. The false flag on writeString leaves
     * a null string out of the parcel, so it reads back as the reader's null default.
     */
    static void a(zzp value, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, value.f, false);
        SafeParcelWriter.writeInt(parcel, 2, value.g);
        SafeParcelWriter.writeInt(parcel, 1000, value.e);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public zzp a(Parcel parcel) {
        // These defaults stand when a field is missing. A parcel with only id 1000 gives a zzp
        // with a null string and 0 for the int.
        int intField2 = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String stringField1 = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                default: {
                    // Unknown ids are skipped by their declared size, so newer parcels with extra
                    // fields still parse.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }
                case 1: {
                    stringField1 = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 2: {
                    intField2 = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                // Case 1000 has no body and falls through to the statement after the switch, which
                // reads the version code. The other cases continue the loop before reaching it.
                case 1000: 
            }
            versionCode = SafeParcelReader.readInt(parcel, header);
        }
        // Reading past the header's end means a field's size was inconsistent, so parsing fails
        // rather than returning partial data.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }
        return new zzp(versionCode, stringField1, intField2);
    }

    public zzp[] a(int size) {
        return new zzp[size];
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
