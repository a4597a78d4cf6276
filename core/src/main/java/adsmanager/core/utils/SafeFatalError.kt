package adsmanager.core.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports a fatal error to Crashlytics without letting a Crashlytics failure replace it: the
 * caller throws the error itself afterwards.
 */
fun FirebaseCrashlytics.safeFatalError(error: Throwable) {
    try {
        recordException(error)
    } catch (e: Throwable) {
        WildLogger.INSTANCE.log("[Mediation] Crashlytics could not record a fatal error", adsmanager.core.api.LogLevel.ERROR, e)
    }
}
