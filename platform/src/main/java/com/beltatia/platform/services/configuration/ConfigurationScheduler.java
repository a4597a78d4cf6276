package com.beltatia.platform.services.configuration;

import dorsavan.ads.IntProvider;

public interface ConfigurationScheduler {
    /**
     * Delay is in seconds, and invoking the returned function cancels the task.
     */
    IntProvider schedule(double delaySeconds, IntProvider intProvider);

    void runInBackground(IntProvider intProvider);

}
