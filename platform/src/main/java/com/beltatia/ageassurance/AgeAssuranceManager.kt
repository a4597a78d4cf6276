/*
 * Fetches the configuration and geolocation, each falling back to its cached copy on failure, then
 * either settles straight away or asks Play Age Signals, all inside one coroutine on the main
 * scope. Every outcome passes through settle, which replaces the shared snapshot, sets the
 * AdIdSwapper flag and reports to analytics. The getters and isChild only read the latest
 * snapshot, so they report PENDING or old ages until a request finishes.
 */
package com.beltatia.ageassurance

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Resolves the player's age signals: the age-assurance configuration and the geolocation come
 * first, then Play Age Signals is asked unless the configuration skips the check or the player is
 * outside the region allowlist. A child (supervised, or under 18) or a configuration that forces it
 * turns the advertising-id swap on. Callbacks run on the main thread.
 */
class AgeAssuranceManager @JvmOverloads constructor(
    playerId: String,
    environment: PlatformEnvironment,
    analytics: IAnalytics,
    private val configurationManager: IConfigurationManager = ConfigurationManager(playerId, environment),
    private val geoLocationClient: IGeoLocationClient = GeoLocationClient(),
    private val ageSignalsManagerProvider: IAgeSignalsManagerProvider = DefaultAgeSignalsManagerProvider(),
    private val adIdSwapper: AdIdSwapper = AdIdSwapperKt.defaultAdIdSwapper,
) : IAgeAssuranceManager {

    private val analytics = AgeAssuranceAnalytics(analytics)
    /**
     * SupervisorJob keeps one failed request from cancelling the scope for later ones; the Main
     * dispatcher is what puts callbacks on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Replaced as a whole object, so readers on any thread see the four values from one settle
     * together.
     */
    @Volatile
    private var snapshot = AgeSignalsSnapshot(ResolutionStatus.UNKNOWN, null, null, null)

    override val verificationStatus: AgeVerificationStatus
        get() = snapshot.verificationStatus ?: AgeVerificationStatus.UNKNOWN

    /**
     * A null id is ignored; with the default ConfigurationManager a changed id also clears its
     * cached config.
     */
    override fun setPlayerId(playerId: String?) {
        if (playerId != null) configurationManager.setPlayerId(playerId)
    }

    override fun openSettings(context: Context?) {
        // A null context does nothing; NEW_TASK lets a non-activity context start the settings
        // screen.
        val target = context ?: return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${target.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            target.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Could not open the settings", e)
        }
    }

    override fun getResolutionStatus(): ResolutionStatus = snapshot.resolutionStatus

    override fun getAgeUpper(): Int? = snapshot.ageUpper

    override fun getAgeLower(): Int? = snapshot.ageLower

    override fun isLimitingAdIdentifier(): Boolean = adIdSwapper.isIdentifierSwapEnabled

    /**
     * Only a RESOLVED snapshot can be a child: ageUpper 17 gives true, ageUpper 18 or null gives
     * false unless the status is SUPERVISED.
     */
    override fun isChild(): Boolean {
        val current = snapshot
        if (current.resolutionStatus != ResolutionStatus.RESOLVED) return false
        val upper = current.ageUpper
        return current.verificationStatus == AgeVerificationStatus.SUPERVISED || (upper != null && upper < ADULT_AGE)
    }

    override fun requestAgeSignals(
        context: Context,
        callback: ((AgeVerificationStatus, Int?, Int?) -> Unit)?,
        onResult: ((ResolutionStatus, Throwable?) -> Unit)?
    ) {
        analytics.onRequested()
        // Only the status changes, so the previous verification status and ages stay readable
        // while pending.
        snapshot = snapshot.copy(resolutionStatus = ResolutionStatus.PENDING)
        scope.launch {
            val config = try {
                configurationManager.fetchConfiguration()
            } catch (e: ConfigurationException) {
                Log.w(TAG, "Age assurance configuration unavailable: ${e.message}")
                // A failed fetch falls back to the cache, which may be null; a null config means
                // no skip, no force and an empty allowlist.
                configurationManager.getCachedConfig()
            }
            val geo = try {
                geoLocationClient.fetchGeoLocation()
            } catch (e: GeoLocationException) {
                Log.w(TAG, "Geolocation unavailable: ${e.message}")
                geoLocationClient.getCachedGeoLocation()
            }
            val forceSwap = config?.forceAdIdSwap == true
            // These early results carry UNKNOWN and no ages, so isChild is false and the swap is
            // on only if forced.
            if (config?.skipAgeCheck == true || !inAllowedRegion(config, geo)) {
                settle(ResolutionStatus.RESOLVED, AgeVerificationStatus.UNKNOWN, null, null, forceSwap, config, geo, null)
                callback?.invoke(AgeVerificationStatus.UNKNOWN, null, null)
                onResult?.invoke(ResolutionStatus.RESOLVED, null)
                return@launch
            }
            try {
                val result = checkAgeSignals(context)
                val status = AgeVerificationStatus.Companion(null).fromInt(result.userStatus())
                settle(ResolutionStatus.RESOLVED, status, result.ageLower(), result.ageUpper(), forceSwap, config, geo, null)
                callback?.invoke(status, result.ageLower(), result.ageUpper())
                onResult?.invoke(ResolutionStatus.RESOLVED, null)
            } catch (e: Exception) {
                // Exceptions that are not AgeSignalsException map to code 0.
                val error = AgeSignalsError.Companion(null).fromCode((e as? AgeSignalsException)?.errorCode ?: 0)
                Log.e(TAG, "Age signals request failed: ${error.description}", e)
                // On failure the three-argument callback is never called; only onResult gets the
                // exception.
                settle(ResolutionStatus.FAILED, null, null, null, forceSwap, config, geo, error)
                onResult?.invoke(ResolutionStatus.FAILED, e)
            }
        }
    }

    /** An empty allowlist lets every place through; an unknown place is checked too. */
    private fun inAllowedRegion(config: AgeAssuranceConfig?, geo: GeoLocationResponse?): Boolean {
        val allowlist = config?.regionAllowlist.orEmpty()
        if (allowlist.isEmpty() || geo == null) return true
        // Country must match ignoring case; a null or empty region matches any region code. Entry
        // US/CA with geo US/NY fails, entry US with no region passes.
        return allowlist.any {
            it.country.equals(geo.countryCode, ignoreCase = true) &&
                (it.region.isNullOrEmpty() || it.region.equals(geo.regionCode, ignoreCase = true))
        }
    }

    private suspend fun checkAgeSignals(context: Context): AgeSignalsResult =
        suspendCancellableCoroutine { continuation ->
            ageSignalsManagerProvider.create(context)
                .checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnCompleteListener {
                    // Bridges the Play task to the coroutine, resuming with its result or throwing
                    // its exception into the try in requestAgeSignals.
                    if (it.isSuccessful) continuation.resume(it.result) else continuation.resumeWithException(it.exception!!)
                }
        }

    private fun settle(
        resolution: ResolutionStatus,
        status: AgeVerificationStatus?,
        ageLower: Int?,
        ageUpper: Int?,
        forceSwap: Boolean,
        config: AgeAssuranceConfig?,
        geo: GeoLocationResponse?,
        error: AgeSignalsError?,
    ) {
        // The snapshot must be written first because isChild reads it; the swap flag is set before
        // analytics so isLimitingAdIdentifier reports the new value.
        snapshot = AgeSignalsSnapshot(resolution, status, ageLower, ageUpper)
        adIdSwapper.isIdentifierSwapEnabled = forceSwap || isChild()
        analytics.onResult(
            resolution == ResolutionStatus.RESOLVED, ageLower, ageUpper, status, isChild(), resolution,
            isLimitingAdIdentifier(), config, geo, error
        )
    }

    companion object {
        private const val TAG = "AgeAssuranceManager"
        /**
         * An upper age bound below this, such as 17, marks a child.
         */
        private const val ADULT_AGE = 18
    }
}
