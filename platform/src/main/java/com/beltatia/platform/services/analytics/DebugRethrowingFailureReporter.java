/*
 * Handles a failed delivery of an analytics event to one subscriber. It logs the failure in every
 * case and, only in debug mode, rethrows it unchanged so the failure reaches the caller.
 */
package com.beltatia.platform.services.analytics;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DebugRethrowingFailureReporter implements AnalyticsFailureReporting {
    private final boolean isDebug;

    public DebugRethrowingFailureReporter() {
        this(false, 1, (DefaultConstructorMarker)null);
    }

    public DebugRethrowingFailureReporter(boolean isDebug) {
        this.isDebug = isDebug;
    }

    // Kotlin default-arguments constructor: bit 1 of the mask selects isDebug = false
    public DebugRethrowingFailureReporter(boolean isDebug, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? false : isDebug);
    }

    @Override
    public void deliveryFailed(Throwable failure, String eventName) {
        Intrinsics.checkNotNullParameter(failure, "");
        Intrinsics.checkNotNullParameter(eventName, "");
        AnalyticsLog.INSTANCE.e("Analytics subscriber failed for event '" + eventName + "'. On a release build the delivery continues to the other subscribers.", failure);
        if (!this.isDebug)
            return;
        throw rethrowUnchecked(failure);
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable, checked or not, leaves
        // as it is. The RuntimeException return type only lets callers write throw, and the method
        // never returns.
        throw (T) thrown;
    }
}
