/*
 * Builds device identity, region and hardware snapshots from injected sources, and sends them as
 * analytics payloads. Language, country, time zone offset and Play Services availability are read
 * once at construction and again on each foreground callback. They are stored as one volatile
 * snapshot, so readers never see fields from two different reads. Hardware and system-on-chip
 * values are read from the sources on each access, except total memory and the GPU name, which are
 * cached. `bindAnalytics` must run before `sendAnalytics` can deliver anything, and `dispose`
 * detaches the foreground listener.
 */
package com.beltatia.platform.services.deviceinfo

import com.beltatia.platform.api.analytics.Analytics
import com.beltatia.platform.api.deviceinfo.PlatformType
import com.beltatia.platform.api.deviceinfo.RegionInfo
import com.beltatia.platform.api.deviceinfo.SystemInfo
import com.beltatia.platform.api.deviceinfo.WildlifeApp
import java.util.Locale

/**
 * Device identity, region and system snapshots, the installed-apps snapshot, and
 * `DeviceParameters` delivery through the bound Analytics service.
 * Every platform dependency is injected through [DeviceInfoDependencies].
 */
internal class DeviceInfoImpl(private val dependencies: DeviceInfoDependencies) : DeviceInfoInternal {

    /**
     * These fields are declared before `mutable` on purpose: property initializers run in
     * declaration order, and `readMutableValues` needs `systemSource` already assigned.
     */
    private val systemSource: DeviceInfoSystemSource = dependencies.system
    private val memory: DeviceInfoMemorySource = dependencies.memory
    private val installedAppsSource: DeviceInfoInstalledAppsSource = dependencies.installedApps
    private val catalog: List<WildlifeApp> = dependencies.catalog

    /** Language, country, time zone offset and Play Services availability, recomputed together
     *  on every foreground and swapped as one snapshot. */
    private data class MutableValues(
        val languageCode: String,
        val countryCode: String,
        val timeZoneOffset: String,
        val isGooglePlayServicesAvailable: Boolean,
    )

    /**
     * The whole snapshot is replaced by one reference write, so a reader that copies `mutable`
     * once gets consistent fields even during a foreground refresh.
     */
    @Volatile
    private var mutable: MutableValues = readMutableValues()

    /**
     * Subscribing happens during construction, after `mutable` has its first value; the returned
     * function is kept only so `dispose` can call it.
     */
    private var unsubscribeForeground: (() -> Unit)? =
        dependencies.lifecycle.subscribeForeground { mutable = readMutableValues() }

    /**
     * Read on the first `system` access and never refreshed afterwards.
     */
    private val totalMemorySize: Int by lazy { memory.totalMemoryMB() }

    private fun readMutableValues(): MutableValues = MutableValues(
        languageCode = composeLanguageCode(),
        countryCode = composeCountryCode(),
        timeZoneOffset = composeTimeZoneOffset(),
        isGooglePlayServicesAvailable = systemSource.isGooglePlayServicesAvailable(),
    )

    override val languageCode: String get() = mutable.languageCode
    override val countryCode: String get() = mutable.countryCode
    override val timeZoneOffset: String get() = mutable.timeZoneOffset

    override val apiLevel: Int get() = systemSource.sdkInt()

    override val region: RegionInfo
        get() {
            // A local copy is taken so all three fields come from the same snapshot; reading
            // `mutable` three times could mix two refreshes.
            val snapshot = mutable
            return RegionInfo(snapshot.countryCode, snapshot.languageCode, snapshot.timeZoneOffset)
        }

    override val system: SystemInfo
        get() = SystemInfo(
            PlatformType.ANDROID,
            systemVersion,
            totalMemorySize,
            gpuName,
            apiLevel,
            brand,
            device,
            isGooglePlayServicesAvailable,
            androidId,
            socManufacturer,
            socModel,
            hardware,
        )

    override fun availableMemoryMB(): Long = memory.availableMemoryMB()
    override val isGooglePlayServicesAvailable: Boolean get() = mutable.isGooglePlayServicesAvailable

    /**
     * A null ID, or one equal to the known bogus value in any letter case, becomes an empty
     * string.
     */
    override val androidId: String
        get() = systemSource.androidId()
            ?.takeUnless { it.lowercase(Locale.getDefault()) == INVALID_ANDROID_ID } ?: ""

    override val brand: String get() = systemSource.brand() ?: "UNDEFINED"

    override val model: String get() = systemSource.deviceModel()

    override val device: String get() = systemSource.device() ?: "UNDEFINED"

    override val hardware: String get() = systemSource.hardware() ?: "UNDEFINED"

    /** Android-only fields added to the `DeviceParameters` payload: `"brand device"`, the combined
     *  system-on-chip (`"manufacturer model"`) or `"UNDEFINED"`, and the hardware name. */
    private fun androidFields(): Map<String, String> = mapOf(
        "androidDeviceGroupName" to "$brand $device",
        "systemOnChip" to (systemOnChip() ?: "UNDEFINED"),
        "hardware" to hardware,
    )

    /**
     * Returns null when the model is empty, which includes any API level below 31. With
     * manufacturer "X" and model "Y" the result is "X Y"; with an empty manufacturer it is just
     * "Y".
     */
    private fun systemOnChip(): String? {
        val model = socValue { systemSource.rawSocModel() }
        if (model.isEmpty()) return null
        val manufacturer = socValue { systemSource.rawSocManufacturer() }
        return if (manufacturer.isEmpty()) model else "$manufacturer $model"
    }

    override val socManufacturer: String
        get() = socValue { systemSource.rawSocManufacturer() }

    override val socModel: String get() = socValue { systemSource.rawSocModel() }

    /** SoC values are only read from API 31 on; an "unknown" value counts as absent. */
    private fun socValue(source: () -> String?): String {
        if (systemSource.sdkInt() < SOC_MIN_API) return ""
        return source().takeUnless { it.equals("unknown", ignoreCase = true) } ?: ""
    }

    override val systemVersion: String get() = systemSource.systemVersion()

    /**
     * Only a non-empty name is cached, so an empty result is requested from the GPU source again
     * on the next access.
     */
    private val gpuName: String
        get() = gpuNameCache ?: dependencies.gpu.gpuName().also {
            if (it.isNotEmpty()) gpuNameCache = it
        }

    @Volatile
    private var gpuNameCache: String? = null

    override fun whenGpuNameRead(callback: () -> Unit) = dependencies.gpu.whenRead(callback)

    override fun fetchInstalledWildlifeApps(callback: (List<WildlifeApp>) -> Unit) = callback(installedApps())

    /**
     * Each catalog entry is mapped to the catalog entry whose package name equals the reported
     * process name, and entries with no process are dropped. The result follows catalog order and
     * can repeat an entry when several packages report the same process.
     */
    override fun installedApps(): List<WildlifeApp> = catalog.mapNotNull { app ->
        installedAppsSource.installedProcessName(app.packageName)?.let { processName ->
            catalog.firstOrNull { it.packageName == processName }
        }
    }

    /** Sends `DeviceParameters`; empty params fall back to the engine fields. */
    override fun sendAnalytics(params: Map<String, String>): Boolean {
        // Copying the volatile field once means the null check and the send use the same instance,
        // even if `bindAnalytics` runs concurrently.
        val analytics = this.analytics
        if (analytics == null) {
            DeviceInfoLog.w("No Analytics service bound; DeviceParameters not sent natively")
            return false
        }
        // `Map.plus` lets the right-hand side win, so the Android fields replace any caller or
        // engine keys with the same names.
        analytics.sendEvent(
            DEVICE_PARAMETERS_EVENT,
            (if (params.isEmpty()) dependencies.engineFields() else params) + androidFields(),
        )
        return true
    }

    override fun bindAnalytics(analytics: Analytics?) {
        this.analytics = analytics
    }

    /**
     * Clearing the reference makes repeated calls do nothing.
     */
    override fun dispose() {
        unsubscribeForeground?.invoke()
        unsubscribeForeground = null
    }

    @Volatile
    private var analytics: Analytics? = null

    /** Formats the offset as a sign followed by zero-padded hours and minutes. */
    private fun composeTimeZoneOffset(): String {
        val offset = systemSource.timeZoneOffsetMillis()
        val sign = if (offset >= 0) "+" else "-"
        // Integer division truncates toward zero, so both parts keep the sign and `abs` removes
        // it. For -19_800_000 ms the hours are abs(-5) = 5 and the minutes are abs(-330 % 60) =
        // 30, giving "-0530".
        val hours = kotlin.math.abs(offset / 3_600_000)
        val minutes = kotlin.math.abs(offset / 60_000 % 60)
        return "%s%02d%02d".format(Locale.US, sign, hours, minutes)
    }

    /** SIM country, else network country (not on CDMA phones), else the default locale's
     *  country; anything but two letters falls back to "US". */
    private fun composeCountryCode(): String {
        var code: String? = null
        try {
            code = systemSource.simCountryIso()
            if (code.isNullOrEmpty()) {
                code = systemSource.networkCountryIso()
                // On CDMA phones the network country is discarded, so the lookup falls through to
                // the default locale.
                if (systemSource.isCdmaPhone() || code.isNullOrEmpty()) code = null
            }
        } catch (e: Exception) {
            DeviceInfoLog.w("Telephony region read failed", e)
            code = null
        }
        if (code == null) code = systemSource.defaultCountry()
        // For example, "gb" becomes "GB", while an empty or three-letter code yields "US".
        if (!isTwoLetters(code)) {
            DeviceInfoLog.w("Illegal region code '$code'")
            return "US"
        }
        return code.uppercase(Locale.US)
    }

    private fun composeLanguageCode(): String {
        val code = systemSource.defaultLanguage()
        // For example, "EN" becomes "en", while a three-letter code such as "fil" yields "en".
        if (!isTwoLetters(code)) {
            DeviceInfoLog.w("Illegal language code '$code'")
            return "en"
        }
        return code.lowercase(Locale.US)
    }

    /**
     * `isLetter` accepts any Unicode letter, not only ASCII letters.
     */
    private fun isTwoLetters(code: String): Boolean =
        code.length == 2 && code[0].isLetter() && code[1].isLetter()

    private companion object {
        const val DEVICE_PARAMETERS_EVENT = "DeviceParameters"

        /** Known bogus Android ID shared by many devices; treated as absent. */
        const val INVALID_ANDROID_ID = "9774d56d682e549c"

        // Checked in `socValue` against the current SDK level on every read.
        const val SOC_MIN_API = 31
    }
}
