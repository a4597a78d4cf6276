/*
 * Fetches the Firebase Analytics app instance id through reflection and passes it to a callback,
 * with null standing in for each handled failure. appInstanceId first checks that the analytics
 * class loads, then that Firebase has started. It then calls getInstance and getAppInstanceId and
 * waits on the returned Task. The class name and the started check are injectable.
 */
package com.beltatia.platform.services.singular;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SingularFirebaseIdAdapter implements SingularFirebaseIdSource {

    @Deprecated
    public static final String FIREBASE_ANALYTICS_CLASS = "com.google.firebase.analytics.FirebaseAnalytics";
    private static final Companion Companion = new Companion(null);

    private final String analyticsClassName;

    /**
     * Takes a Context and returns a Boolean telling whether Firebase has started; defaults to
     * FirebaseStartedCheck.
     */
    private final Function1 hasStartedApp;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public SingularFirebaseIdAdapter(String analyticsClassName, Function1 hasStartedApp) {
        this.analyticsClassName = analyticsClassName;
        this.hasStartedApp = hasStartedApp;
    }

    // Uses defaults for the parameters flagged in the mask
    public SingularFirebaseIdAdapter(String analyticsClassName, Function1 hasStartedApp, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 selects the standard analytics class name and bit 2 selects FirebaseStartedCheck;
        // the no-argument constructor passes 3 to take both.
        this((i & 1) != 0 ? FIREBASE_ANALYTICS_CLASS : analyticsClassName, (i & 2) != 0 ? FirebaseStartedCheck.INSTANCE : hasStartedApp);
    }

    /**
     * A failed task is logged and reported as null; on success the task result goes to the
     * callback unchanged.
     */
    private static final void appInstanceId$lambda$0(Function1 callback, Task task) {
        if (task.isSuccessful()) {
            callback.invoke(task.getResult());
        } else {
            PlatformSingularLog.INSTANCE.warning("Firebase could not resolve the app instance id.", task.getException());
            callback.invoke(null);
        }
    }

    @Override
    public void appInstanceId(Context context, final Function1 callback) {
        Class<?> analyticsClass;
        try {
            analyticsClass = Class.forName(this.analyticsClassName);
        } catch (ClassNotFoundException e) {
            PlatformSingularLog.INSTANCE.debug("Firebase Analytics is not in the app.");
            callback.invoke(null);
            return;
        }
        if (!(boolean) this.hasStartedApp.invoke(context)) {
            PlatformSingularLog.INSTANCE.debug("Firebase is not started.");
            callback.invoke(null);
            return;
        }
        try {
            // Firebase Analytics is resolved by reflection so it stays an optional dependency
            Object analytics = analyticsClass.getMethod("getInstance", Context.class).invoke(null, context);
            // Null parameter types and null arguments select and call the no-argument
            // getAppInstanceId, and its result is then cast to Task.
            Object appInstanceIdTask = analyticsClass.getMethod("getAppInstanceId", null).invoke(analytics, null);
            ((Task) appInstanceIdTask).addOnCompleteListener(new OnCompleteListener() {
                @Override
                public final void onComplete(Task task) {
                    SingularFirebaseIdAdapter.appInstanceId$lambda$0(callback, task);
                }
            });
        } catch (ReflectiveOperationException e) {
            // Covers a missing method and an exception thrown inside the invoked method, which
            // arrives wrapped as InvocationTargetException.
            PlatformSingularLog.INSTANCE.warning("Firebase Analytics does not have the expected members.", e);
            callback.invoke(null);
        }
    }

    public SingularFirebaseIdAdapter() {
        this(null, null, 3, null);
    }
}
