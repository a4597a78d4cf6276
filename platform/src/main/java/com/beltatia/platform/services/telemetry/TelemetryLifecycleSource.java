package com.beltatia.platform.services.telemetry;

import dorsavan.ads.hj0;

public interface TelemetryLifecycleSource {
    /**
     * Takes resume and pause callbacks and returns a value of the same callback type.
     */
    hj0 subscribe(hj0 onResume, hj0 onPause);
}
