/*
 * Supplies the Firebase app instance id asynchronously through a callback.
 */
package com.beltatia.platform.services.singular;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public interface SingularFirebaseIdSource {
    void appInstanceId(Context context, Function1 callback);
}
