package com.beltatia.platform.services.deviceinfo;

import dorsavan.ads.hj0;

/**
 * Subscription for foreground events. Returns a callback that unsubscribes.
 */
public interface DeviceInfoLifecycleSource {
    /**
     * Each call is a separate subscription; invoking the returned callback ends only that one.
     */
    hj0 subscribeForeground(hj0 onForeground);
}
