/*
 * Runs a given Runnable on the main thread by posting it to a Handler bound to the main looper.
 * The class holds no state, so the single shared INSTANCE serves every caller.
 */
package com.beltatia.platform.services.purchases;

import android.os.Handler;
import android.os.Looper;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;


final class MainThreadRunner extends Lambda implements Function1 {
    public static final MainThreadRunner INSTANCE = new MainThreadRunner();

    public MainThreadRunner() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        invoke((Runnable) o);
        return Unit.INSTANCE;
    }

    public final void invoke(Runnable runnable) {
        // Posting queues the task and returns at once, even when the caller is already on the main
        // thread. A new Handler is created on each call.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

}
