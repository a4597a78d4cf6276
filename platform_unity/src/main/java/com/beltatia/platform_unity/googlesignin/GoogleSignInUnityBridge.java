/*
 * Lets Unity drive Google sign-in through static methods backed by one shared GoogleSignInService.
 * initialize() first reads the web client ID from the app manifest's meta-data. Only with that ID
 * does it store the activity, the Unity callback and a new service and set isInitialized. signIn()
 * and signOut() start asynchronous work and return true once it is started, and the outcome
 * reaches Unity later through the stored IGoogleSignInCallback. Sign-in results pass through the
 * SignInSuccessCallback and SignInFailureCallback singletons, which read that callback from the
 * static field, while sign-out captures it at call time.
 */
package com.beltatia.platform_unity.googlesignin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.util.Log;

import com.beltatia.platform.googlesignin.GoogleSignInService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class GoogleSignInUnityBridge {
    private static final String TAG = "GoogleSignInUnityBridge";
    private static Activity activity;
    public static final GoogleSignInUnityBridge INSTANCE = new GoogleSignInUnityBridge();
    private static GoogleSignInService googleSignInService;
    private static boolean isInitialized;
    /**
     * Package-private so the sign-in callback singletons can read it when a result arrives. It is
     * replaced on each successful initialize().
     */
    static IGoogleSignInCallback unityCallback;

    private GoogleSignInUnityBridge() {
    }

    /**
     * Returns null while no service exists; otherwise it returns whatever the service reports.
     * getIdToken follows the same rule.
     */
    public static final String getGoogleId() {
        GoogleSignInService service = googleSignInService;
        if (service != null) {
            return service.getGoogleId();
        }
        return null;
    }

    public static final String getIdToken() {
        GoogleSignInService service = googleSignInService;
        if (service != null) {
            return service.getIdToken();
        }
        return null;
    }

    private final String getServerClientId(Context context) {
        try {
            String packageName = context.getPackageName();
            Log.d(TAG, "Getting OAuth client ID for package: " + packageName);
            // GET_META_DATA is required; without it, applicationInfo.metaData is not filled in and
            // the ID would never be found.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            BaseBundle bundle = applicationInfo.metaData;
            String string = bundle != null ? bundle.getString("com.beltatia.platform.googlesignin.unity.WEB_CLIENT_ID") : null;
            // A missing bundle, a missing key and an empty string all count as no ID and return
            // null, which makes initialize() fail.
            if (string != null && string.length() != 0) {
                Log.d(TAG, "Using WEB_CLIENT_ID from Unity manifest: " + string);
                return string;
            }
            Log.e(TAG, "No valid OAuth client ID found in Unity manifest");
            Log.e(TAG, "Sign in with Google will not work until com.beltatia.platform.googlesignin.unity.WEB_CLIENT_ID is set in the Unity manifest.");
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Error reading OAuth client ID from Unity configuration", e);
            Log.e(TAG, "Exception type: " + e.getClass().getSimpleName());
            Log.e(TAG, "Exception message: " + e.getMessage());
            return null;
        }
    }

    public static final boolean initialize(Activity activity, IGoogleSignInCallback callback) {
        try {
            GoogleSignInUnityBridge googleSignInUnityBridge = INSTANCE;
            // The client ID is checked before any state is written, so a failed call leaves the
            // previous callback, activity and service untouched.
            String serverClientId = googleSignInUnityBridge.getServerClientId(activity);
            if (serverClientId == null) {
                Log.e(TAG, "Failed to get server client ID");
                return false;
            }
            unityCallback = callback;
            GoogleSignInUnityBridge.activity = activity;
            // The service is built with the activity as its context, and the same activity is kept
            // for signIn().
            googleSignInService = new GoogleSignInService(activity, serverClientId);
            isInitialized = true;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize Unity Google Sign-In Bridge", e);
            return false;
        }
    }

    public static final boolean isAvailable() {
        GoogleSignInService service;
        // True only when the flag is set, a service exists and the service's own availability
        // check passes.
        if (isInitialized && (service = googleSignInService) != null && service.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Unlike signIn, this does not look at isInitialized; it only needs a service to exist.
     */
    public static final boolean isSignedIn() {
        GoogleSignInService service = googleSignInService;
        if (service != null) {
            return service.isSignedIn();
        }
        return false;
    }

    public static final boolean signIn() {
        if (!isInitialized) {
            Log.e(TAG, "Unity Google Sign-In Bridge not initialized");
            return false;
        }
        GoogleSignInService service = googleSignInService;
        if (service == null) {
            Log.e(TAG, "Google Sign-In service not available");
            return false;
        }
        // With a null activity, the failure also goes to Unity, unlike the two checks above, which
        // only log.
        Activity currentActivity = activity;
        if (currentActivity == null) {
            Log.e(TAG, "Activity not available for credential request");
            IGoogleSignInCallback callback = unityCallback;
            if (callback != null) {
                callback.OnSignInFailure("Activity not available");
            }
            return false;
        }
        try {
            // The singletons forward the outcome to whatever unityCallback holds when the result
            // arrives, which may differ from the one present now.
            service.signIn(currentActivity, SignInSuccessCallback.INSTANCE, SignInFailureCallback.INSTANCE);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to start Google Sign-In", e);
            IGoogleSignInCallback callback = unityCallback;
            if (callback != null) {
                callback.OnSignInFailure("Failed to start Google Sign-In: " + e.getMessage());
            }
            return false;
        }
    }

    public static final boolean signOut() {
        if (!isInitialized) {
            Log.e(TAG, "Unity Google Sign-In Bridge not initialized");
            return false;
        }
        // The callback is required up front because both handlers below call this captured
        // reference directly, with no further null check.
        final IGoogleSignInCallback callback = unityCallback;
        if (callback == null) {
            Log.e(TAG, "Unity callback not available");
            return false;
        }
        GoogleSignInService service = googleSignInService;
        if (service == null) {
            Log.e(TAG, "Google Sign-In service not available");
            return false;
        }
        // Success calls OnSignOutSuccess, and failure passes the service's error string to
        // OnSignOutFailure. The method returns true as soon as sign-out is started.
        service.signOut(new Function0() {
            @Override
            public Object invoke() {
                onSuccess();
                return Unit.INSTANCE;
            }

            public final void onSuccess() {
                callback.OnSignOutSuccess();
            }
        }, new Function1() {
            @Override
            public Object invoke(Object value) {
                invoke((String) value);
                return Unit.INSTANCE;
            }

            public final void invoke(String error) {
                callback.OnSignOutFailure(error);
            }
        });
        return true;
    }
}
