/*
 * Holds two process-wide switches that make initialization fail on purpose: one for mediation, one
 * for configuration fetches. Setters flip the switches, and the maybeThrow methods throw the
 * matching error whenever a switch is on. The static fields are volatile, so a flag set on one
 * thread is seen by the next check on any other thread.
 */
package adsmanager.core.debug;

import adsmanager.core.api.AdError;
import adsmanager.core.configuration.ConfigError;

public final class SdkDebugHooks {

    private SdkDebugHooks() {
    }

    public static final SdkDebugHooks INSTANCE = new SdkDebugHooks();

    /**
     * Static, so every reference to INSTANCE and every check reads the same value.
     */
    private static volatile boolean forceMediationError = false;
    private static volatile boolean forceConfigError = false;

    public boolean getForceMediationError() {
        return forceMediationError;
    }

    public void setForceMediationError(boolean value) {
        forceMediationError = value;
    }

    public boolean getForceConfigError() {
        return forceConfigError;
    }

    public void setForceConfigError(boolean value) {
        forceConfigError = value;
    }

    public void maybeThrowForcedMediationError() throws AdError.FailedToInitializeMediation {
        if (forceMediationError) {
            throw new AdError.FailedToInitializeMediation("debug-forced mediation init error");
        }
    }

    /**
     * Declares no checked exception, so callers such as a configuration fetch need no throws
     * clause.
     */
    public void maybeThrowForcedConfigError() {
        if (forceConfigError) {
            // Thrown without declaring it, so callers need no throws clause.
            throw sneakyThrow(new ConfigError.NetworkError(new Exception("debug-forced config error")));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
