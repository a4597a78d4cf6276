/*
 * Function object that SingularFirebaseIdAdapter uses by default to decide whether Firebase is
 * running, by checking that FirebaseApp.getApps returns a non-empty list.
 */
package com.beltatia.platform.services.singular;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Reports whether any Firebase app has been started for the context
final class FirebaseStartedCheck extends Lambda implements Function1 {
    public static final FirebaseStartedCheck INSTANCE = new FirebaseStartedCheck();

    public FirebaseStartedCheck() {
        super(1);
    }

    public final Boolean invoke(Context context) {
        return Boolean.valueOf(!FirebaseApp.getApps(context).isEmpty());
    }

    /**
     * Generic entry point that casts its argument to Context, so any other type throws
     * ClassCastException.
     */
    @Override
    public Object invoke(Object argument) {
        return invoke((Context) argument);
    }
}
