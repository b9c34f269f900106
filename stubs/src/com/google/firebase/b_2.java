package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase app object, under the obfuscated name the app calls: a(Context)
 * initialises it and keeps the application context, which the remote-config stand-in reads its
 * defaults with.
 */
public final class b_2 {

    private static b_2 instance;
    private final Context context;

    private b_2(Context context) {
        this.context = context;
    }

    /** initializeApp: the same object on every call. */
    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2(context.getApplicationContext());
        }
        return instance;
    }

    /** The context given to the first a(Context), or null before it. */
    public static synchronized Context getContext() {
        return instance == null ? null : instance.context;
    }
}
