// Stand-in for Firebase Analytics (Google's service is not rebuilt), which the platform looks up by
// reflection: the app instance id, a random id kept for the install.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseAnalytics {
    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context);
    }

    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("firebase-analytics-stand-in", Context.MODE_PRIVATE);
        String id = prefs.getString("appInstanceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("appInstanceId", id).apply();
        }
        return Tasks.forResult(id);
    }
}
