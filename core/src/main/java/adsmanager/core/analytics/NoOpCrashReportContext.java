/*
 * Implements CrashReportContext with empty methods. Errors, events and session keys passed to it
 * are discarded with no side effect, and nothing is thrown.
 */
package adsmanager.core.analytics;

import java.util.Map;

/** CrashReportContext that drops everything. */
public final class NoOpCrashReportContext implements CrashReportContext {

    public static final NoOpCrashReportContext INSTANCE = new NoOpCrashReportContext();

    private NoOpCrashReportContext() {}

    @Override
    public void logError(String errorType, String errorMessage) {}

    @Override
    public void logEvent(String eventName, Map<String, String> parameters) {}

    @Override
    public void setSessionKeys(SdkSessionKeys keys) {}
}
