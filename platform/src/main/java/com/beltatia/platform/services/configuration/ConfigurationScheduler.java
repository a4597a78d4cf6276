/*
 * Timing abstraction for configuration work: delayed runs that hand back a function, and immediate
 * runs in the background.
 */
package com.beltatia.platform.services.configuration;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ConfigurationScheduler {
    Function0<Unit> schedule(double delaySeconds, Function0<Unit> intProvider);

    void runInBackground(Function0<Unit> intProvider);

}
