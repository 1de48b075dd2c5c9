// Stand-in for the Play-services measurement client (`gq` as com/google/firebase/a/a.java writes it), which
// that file only keeps.
package com.google.android.gms.internal;

public class gq {
}
