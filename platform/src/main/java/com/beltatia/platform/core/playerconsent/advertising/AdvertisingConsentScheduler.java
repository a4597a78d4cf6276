package com.beltatia.platform.core.playerconsent.advertising;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface AdvertisingConsentScheduler {

    /**
     * Cancels a scheduled task.
     */
    interface Cancellable {
        /**
         * Cancelling after the task has already run is harmless in the Handler implementation.
         */
        void cancel();
    }

    /**
     * Runs [task] after [delayMillis] unless the returned [Cancellable] is cancelled first.
     */
    Cancellable schedule(long delayMillis, Function0<Unit> task);
}
