package com.google.firebase.a;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.gq;

public final class a {
    private final gq a;

    /**
     * The client goes through Preconditions.checkNotNull before it is kept in the final field.
     */
    public a(gq client) {
        Preconditions.checkNotNull(client);
        this.a = client;
    }

    public static class c {
    }
    public static class b {
    }
    public static class a_2 {
    }
}
