/*
 * Declares how telemetry subscribes to resume and pause callbacks, getting a no-argument function
 * back from subscribe.
 */
package com.beltatia.platform.services.telemetry;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface TelemetryLifecycleSource {
    Function0<Unit> subscribe(Function0<Unit> onResume, Function0<Unit> onPause);
}
