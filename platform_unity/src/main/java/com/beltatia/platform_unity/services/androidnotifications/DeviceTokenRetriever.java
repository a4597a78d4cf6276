/*
 * Fetches the Firebase Cloud Messaging registration token and passes it to a callback. Callers get
 * the shared instance from getDeviceTokenRetrieverImpl, register a callback with
 * setTokenRetrievedCallback, then call updateDeviceToken. updateDeviceToken asks FirebaseMessaging
 * for the token only when a FirebaseApp exists for the context. The request completes
 * asynchronously in handleTokenTask, which reads the static callback at that moment, so a callback
 * set after the call but before completion still receives the token.
 */
package com.beltatia.platform_unity.services.androidnotifications;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class DeviceTokenRetriever {
    static final String TAG_NOTIFICATIONS = "Notifications";
    protected static DeviceTokenRetriever mInstance;
    protected static TokenRetrievedCallback mTokenRetrievedCallback;
    protected Context context;

    /**
     * A failed task is only logged and the callback is not called, so the callback receives
     * successful tokens only.
     */
    private static void handleTokenTask(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w(TAG_NOTIFICATIONS, "Fetching Firebase Messaging registration token failed", task.getException());
            return;
        }
        String result = (String) task.getResult();
        if (DeviceTokenRetriever.mTokenRetrievedCallback != null) {
            DeviceTokenRetriever.mTokenRetrievedCallback.onTokenRetrieved(result);
        }
    }

    public DeviceTokenRetriever(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the first instance and ignore their own context.
     */
    public static DeviceTokenRetriever getDeviceTokenRetrieverImpl(Context context) {
        DeviceTokenRetriever deviceTokenRetriever = mInstance;
        if (deviceTokenRetriever != null) {
            return deviceTokenRetriever;
        }
        DeviceTokenRetriever deviceTokenRetriever2 = new DeviceTokenRetriever(context);
        mInstance = deviceTokenRetriever2;
        return deviceTokenRetriever2;
    }

    public boolean isFirebaseInitialized() {
        return !FirebaseApp.getApps(context).isEmpty();
    }

    public void setTokenRetrievedCallback(TokenRetrievedCallback tokenRetrievedCallback) {
        mTokenRetrievedCallback = tokenRetrievedCallback;
    }

    public void updateDeviceToken() {
        if (!isFirebaseInitialized()) {
            Log.w(TAG_NOTIFICATIONS, "Firebase is not initialized.");
        } else {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(DeviceTokenRetriever::handleTokenTask);
        }
    }
}
