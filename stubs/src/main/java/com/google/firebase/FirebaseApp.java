// Stand-in for Firebase (firebase-common; Google's service is not rebuilt): the default Firebase
// app. In an app, Firebase's init provider starts it from the google-services settings at launch;
// here a run or a test starts it with initializeApp, and until then getApps is empty.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    private static volatile FirebaseApp defaultApp;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    public static List<FirebaseApp> getApps(Context context) {
        FirebaseApp app = defaultApp;
        return app == null ? Collections.emptyList() : Collections.singletonList(app);
    }

    public static FirebaseApp getInstance() {
        FirebaseApp app = defaultApp;
        if (app == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        return app;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
