// Stand-in for FirebaseApp: holds the application context; no Google services behind it.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null || instance.context == null) {
            Context app = context == null ? null : context.getApplicationContext();
            instance = new FirebaseApp(app != null ? app : context);
        }
        return instance;
    }

    // Callers may ask before initializeApp ran; they get an app without a context then.
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            instance = new FirebaseApp(null);
        }
        return instance;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return true;
    }
}
