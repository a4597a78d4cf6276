/*
 * Zero-argument function that builds a Handler on the main looper; Telemetry's lazy delegate calls
 * INSTANCE, so one handler is made on first use.
 */
package com.beltatia.platform.core.telemetry.legacy;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class MainHandlerProvider extends Lambda implements Function0 {
    public static final MainHandlerProvider INSTANCE = new MainHandlerProvider();

    public MainHandlerProvider() {
        super(0);
    }

    @Override
    public final Handler invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
