/*
 * Passes the activity captured at construction to each function callback it is handed;
 * onActivityCreated builds a fresh one per event and runs it over the launched list.
 */
package com.beltatia.platform.core.applicationevents;

import android.app.Activity;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

final class ActivityCreatedDispatch extends Lambda implements Function1 {
    final Activity activity;

    public ActivityCreatedDispatch(Activity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Object invoke(Object target) {
        this.invoke((Function1) target);
        return Unit.INSTANCE;
    }

    public final void invoke(Function1 it) {
        it.invoke(this.activity);
    }
}
