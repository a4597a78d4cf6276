package adsmanager.core.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build

/**
 * Classifies the device an ad surface is running on into a stable `form_factor` label:
 * `phone | tablet | foldable | tv | chromebook | unknown`.
 *
 * The classifier is a pure function of capability booleans, so it can be used without an
 * Android context.
 */
internal object DeviceFormFactor {

    const val UNKNOWN = "unknown"

    /**
     * System feature reported on Chrome OS devices (`org.chromium.arc`).
     */
    private const val CHROME_OS_FEATURE = "org.chromium.arc"

    /**
     * Pure classifier. More-specific surfaces take precedence over the generic phone/tablet split;
     * a device that matches none of the capability checks defaults to `phone`.
     */
    fun classify(
        isTelevision: Boolean = false,
        isChromebook: Boolean = false,
        isFoldable: Boolean = false,
        isTablet: Boolean = false,
    ): String = when {
        // Branch order sets precedence. For example, a device reporting both chromebook and tablet
        // is labelled "chromebook", and a TV with a large screen layout is labelled "tv".
        isTelevision -> "tv"
        isChromebook -> "chromebook"
        isFoldable -> "foldable"
        isTablet -> "tablet"
        else -> "phone"
    }

    /**
     * Resolves the running device's form factor from the Android context. If a capability query
     * throws, falls back to the tablet check alone, and to [UNKNOWN] if that throws too.
     */
    fun label(context: Context): String {
        val appContext = context.applicationContext
        // runCatching catches any Throwable from the capability queries. The fallback can yield
        // only "tablet" or "phone", so TV, Chromebook and foldable detection is lost on that path.
        return runCatching {
            val pm = appContext.packageManager
            classify(
                isTelevision = isTelevision(appContext, pm),
                isChromebook = pm.hasSystemFeature(CHROME_OS_FEATURE),
                isFoldable = isFoldable(pm),
                isTablet = isTablet(appContext),
            )
        }.getOrElse { runCatching { classify(isTablet = isTablet(appContext)) }.getOrDefault(UNKNOWN) }
    }

    private fun isTelevision(context: Context, pm: PackageManager): Boolean {
        val ui = context.resources.configuration.uiMode
        // uiMode also carries night-mode bits, so only the masked type bits are compared.
        if (ui and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION) return true
        // The leanback feature catches TVs whose current uiMode type is not television.
        return pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    /**
     * Below API 30 this is always false, so those devices are never labelled foldable.
     */
    private fun isFoldable(pm: PackageManager): Boolean =
        // Foldables report the hinge-angle sensor; the feature check is API 30+.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)

    private fun isTablet(context: Context): Boolean {
        // Large and extra-large screen layouts count as tablets.
        val size = context.resources.configuration.screenLayout and
            // screenLayout also packs other layout bits; masking isolates the size class.
            Configuration.SCREENLAYOUT_SIZE_MASK
        return size == Configuration.SCREENLAYOUT_SIZE_LARGE ||
            size == Configuration.SCREENLAYOUT_SIZE_XLARGE
    }
}
