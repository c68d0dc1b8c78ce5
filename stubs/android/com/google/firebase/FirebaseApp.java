// Stand-in for Firebase's FirebaseApp (no Google servers here): keeps the application context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) { this.context = context; }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Each call replaces the kept instance here, while Firebase returns an existing default
        // app.
        return instance = new FirebaseApp(context.getApplicationContext());
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) throw new IllegalStateException("FirebaseApp.initializeApp(context) was not called");
        return instance;
    }

    public Context getApplicationContext() { return context; }
}
