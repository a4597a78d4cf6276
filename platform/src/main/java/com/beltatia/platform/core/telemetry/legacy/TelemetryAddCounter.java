/*
 * Wraps one counter increment as a no-argument function, so the addCounter call on the observer
 * can be handed around and run later; invoke runs it and returns Unit.
 */
package com.beltatia.platform.core.telemetry.legacy;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class TelemetryAddCounter extends Lambda<Unit> implements Function0<Unit> {
    final IAndroidTelemetryObserver observer;

    final String instrumentName;

    final int value;

    final String serializedTags;

    public TelemetryAddCounter(IAndroidTelemetryObserver observer, String instrumentName, int value, String serializedTags) {
        super(0);
        this.observer = observer;
        this.instrumentName = instrumentName;
        this.value = value;
        this.serializedTags = serializedTags;
    }

    public final void callObserver() {
        // A null serializedTags is caught only here, when the call runs, not when the object is
        // built; the check throws before the observer is reached.
        Intrinsics.checkNotNull(this.serializedTags);
        this.observer.addCounter(this.instrumentName, this.value, this.serializedTags);
    }

    @Override
    public Unit invoke() {
        callObserver();
        return Unit.INSTANCE;
    }
}
