/*
 * Sends SDK errors, event breadcrumbs and session identifiers to Firebase Crashlytics. Each method
 * fetches the Crashlytics instance inside its own try block and catches any Throwable. On failure
 * it logs only the exception's simple class name at debug level, so a missing or failing
 * Crashlytics never reaches the caller. Events are formatted by FirebaseBreadcrumbs, while errors
 * are written as a plain line.
 */
package adsmanager.core.analytics;

import adsmanager.core.api.LogLevel;
import adsmanager.core.utils.WildLogger;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

/**
 * Crashlytics-backed CrashReportContext: breadcrumbs and custom keys.
 * Never throws; Crashlytics failures are logged at debug level.
 */
public final class FirebaseCrashReportContext implements CrashReportContext {

    /**
     * Prepended to each custom key set in setSessionKeys, e.g. runtime_id becomes
     * wild_ads_runtime_id.
     */
    private static final String PREFIX = "wild_ads_";

    public static final FirebaseCrashReportContext INSTANCE = new FirebaseCrashReportContext();

    private FirebaseCrashReportContext() {}

    @Override
    public void logError(String errorType, String errorMessage) {
        try {
            // Errors bypass FirebaseBreadcrumbs, so this line is neither redacted nor cut to its
            // length cap.
            FirebaseCrashlytics.getInstance()
                    .log("[wild-ads] " + errorType + " " + errorMessage);
        } catch (Throwable error) {
            WildLogger.INSTANCE.log("[Analytics] crash log unavailable reason=" + error.getClass().getSimpleName(), LogLevel.DEBUG);
        }
    }

    @Override
    public void logEvent(String eventName, Map<String, String> parameters) {
        try {
            FirebaseCrashlytics.getInstance()
                    .log(FirebaseBreadcrumbs.INSTANCE.render(eventName, parameters));
        } catch (Throwable error) {
            WildLogger.INSTANCE.log("[Analytics] crash log unavailable reason=" + error.getClass().getSimpleName(), LogLevel.DEBUG);
        }
    }

    @Override
    public void setSessionKeys(SdkSessionKeys keys) {
        try {
            FirebaseCrashlytics firebase = FirebaseCrashlytics.getInstance();

            // All six keys share one try block. If one call throws, the keys after it are not set
            // on this call, while those already set stay. A null keys object fails at the first
            // getter and is caught like any other failure.
            firebase.setCustomKey(PREFIX + "runtime_id", keys.getRuntimeId());
            firebase.setCustomKey(PREFIX + "user_id", keys.getUserId());
            firebase.setCustomKey(PREFIX + "fiu", keys.getFirstInstallId());
            firebase.setCustomKey(PREFIX + "project_id", keys.getProjectId());
            firebase.setCustomKey(PREFIX + "environment", keys.getEnvironment());
            firebase.setCustomKey(PREFIX + "webview_version", keys.getWebViewVersion());
        } catch (Throwable error) {
            WildLogger.INSTANCE.log("[Analytics] crash context unavailable reason=" + error.getClass().getSimpleName(), LogLevel.DEBUG);
        }
    }
}
