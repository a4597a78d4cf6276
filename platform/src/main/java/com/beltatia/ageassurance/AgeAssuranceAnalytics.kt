/*
 * Reports the age-signals flow to an IAnalytics sink as two events that share one name prefix. The
 * first is a bare request event. The second is a resolved event whose string map flattens the
 * result and, when present, the fetched config, the geolocation response and an error.
 */
package com.beltatia.ageassurance

class AgeAssuranceAnalytics(private val analytics: IAnalytics) {

    internal fun onRequested() {
        analytics.sendEvent("${EVENT_PREFIX}AgeSignalsRequested", emptyMap())
    }

    /**
     * Core fields are always written, with nulls mapped to placeholders. A null ageLower becomes
     * "-1", and a null ageVerificationStatus becomes UNKNOWN's name. The optional groups below add
     * their keys only when their argument is non-null, so those keys are absent rather than
     * defaulted.
     */
    internal fun onResult(
        isAgeVerificationAvailable: Boolean,
        ageLower: Int?,
        ageUpper: Int?,
        ageVerificationStatus: AgeVerificationStatus?,
        isChild: Boolean,
        resolutionStatus: ResolutionStatus,
        isLimitingAdIdentifier: Boolean,
        config: AgeAssuranceConfig?,
        response: GeoLocationResponse?,
        error: AgeSignalsError? = null
    ) {
        val data = mutableMapOf<String, String>(
            "isAgeVerificationAvailable" to isAgeVerificationAvailable.toString(),
            "ageLower" to (ageLower ?: -1).toString(),
            "ageUpper" to (ageUpper ?: -1).toString(),
            "ageVerificationStatus" to (ageVerificationStatus ?: AgeVerificationStatus.UNKNOWN).name,
            "isChild" to isChild.toString(),
            "resolutionStatus" to resolutionStatus.name,
            "isLimitingAdIdentifier" to isLimitingAdIdentifier.toString(),
        )

        if (config != null) {
            data["configForceAdIdSwap"] = config.forceAdIdSwap.toString()
            data["configSkipAgeCheck"] = config.skipAgeCheck.toString()
            data["configRegionAllowlist"] = config.regionAllowlist
                .joinToString(",") {
                    // Each region is written as its country alone when the region is null or
                    // empty, otherwise as country/region. For example, (US, null) and (US, CA)
                    // join to "US,US/CA".
                    if (it.region.isNullOrEmpty()) it.country else "${it.country}/${it.region}"
                }
        }

        if (response != null) {
            data["geoCountryCode"] = response.countryCode
            data["geoCountryName"] = response.countryName
            data["geoRegionCode"] = response.regionCode
            data["geoRegionName"] = response.regionName
            data["geoCityName"] = response.cityName
            data["geoTimeZone"] = response.timeZone
            data["geoIpAddress"] = response.ipAddress
            data["geoTimestampMilliseconds"] = response.timestampMilliseconds.toString()
        }

        if (error != null) {
            data["errorCode"] = error.code.toString()
            data["errorMessage"] = error.description
        }

        // The map is sent even when no optional group was added.
        analytics.sendEvent("${EVENT_PREFIX}AgeSignalsResolved", data)
    }

    companion object {
        /**
         * Gives event names such as "age-assurance:AgeSignalsRequested".
         */
        private const val EVENT_PREFIX = "age-assurance:"
    }
}
