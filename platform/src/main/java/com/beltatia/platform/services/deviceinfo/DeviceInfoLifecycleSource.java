package com.beltatia.platform.services.deviceinfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Subscription for foreground events. Returns a callback that unsubscribes.
 */
public interface DeviceInfoLifecycleSource {
    /**
     * Each call is a separate subscription; invoking the returned callback ends only that one.
     */
    Function0<Unit> subscribeForeground(Function0<Unit> onForeground);
}
