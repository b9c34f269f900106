package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase app object (com.google.firebase:firebase-common is not served by
 * Maven Central): initializeApp(Context) initialises it and keeps the application context, which the remote-config stand-in reads its
 * defaults with.
 */
public final class FirebaseApp {

    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** The same object on every call. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    /** The context given to the first initializeApp(Context), or null before it. */
    public static synchronized Context getContext() {
        return instance == null ? null : instance.context;
    }
}
