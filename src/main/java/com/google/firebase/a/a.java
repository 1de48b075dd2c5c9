package com.google.firebase.a;

import com.google.android.gms.internal.gq;

public final class a {
    private final gq a;

    /**
     * The client goes through c.a before it is kept in the final field.
     */
    public a(gq client) {
        com.google.android.gms.common.internal.c.a(client);
        this.a = client;
    }

    public static class c {
    }
    public static class b {
    }
    public static class a_2 {
    }
}
