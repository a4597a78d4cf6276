package com.beltatia.platform.services.deviceinfo;

import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;

/**
 * Read-only GPU/graphics source.
 *
 * Implementations may expose only gpuName(); the default graphics() derives a DeviceInfoGraphics snapshot from
 * that name alone. The default whenRead() invokes the callback right away.
 */
public interface DeviceInfoGpuSource {
    String gpuName();

    default DeviceInfoGraphics graphics() {
        // Only the GPU name comes from this source; every other field uses the constructor's
        // defaults.
        return new DeviceInfoGraphics(gpuName(), "", "", 0, 0, 0, SetsKt.emptySet());
    }

    default void whenRead(Function0 onRead) {
        if (onRead == null) throw new NullPointerException("onRead must not be null");
        // Runs synchronously on the caller's thread, before whenRead returns.
        onRead.invoke();
    }
}
