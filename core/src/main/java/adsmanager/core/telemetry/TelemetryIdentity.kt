/*
 * Carries the tags that identify an emitting SDK instance, cleans them through TelemetryTags, and
 * turns them into OTLP resource attributes.
 */
package adsmanager.core.telemetry

/** Identity tags describing the SDK instance that emits telemetry. */
data class TelemetryIdentity(
    val gameId: String,
    val sdkEnvironment: String,
    val platform: String,
    val sdkVersion: String
) {
    /**
     * Environment and platform are checked against allowed sets, while gameId and sdkVersion get
     * only general cleanup.
     */
    fun sanitized(): TelemetryIdentity = TelemetryIdentity(
        gameId = TelemetryTags.value(gameId),
        sdkEnvironment = TelemetryTags.value(sdkEnvironment, TelemetryTags.ENVIRONMENTS),
        platform = TelemetryTags.value(platform, TelemetryTags.PLATFORMS),
        sdkVersion = TelemetryTags.value(sdkVersion)
    )

    /**
     * For example, gameId "g1" and environment "prod" give "g1:prod".
     */
    val serviceName: String get() = "$gameId:$sdkEnvironment"

    fun resourceAttributes(): List<OtlpAttribute> =
        listOf(OtlpAttribute("service.name", OtlpAnyValue(serviceName)),OtlpAttribute("business_unit", OtlpAnyValue("example-dept-ad-monetization")))

    /**
     * Returns 0 to 2, counting each environment or platform tag that cleanup turns into "unknown".
     */
    fun rejectedTagCount(): Int {
        var count = 0
        for ((raw, allowed) in listOf(
            sdkEnvironment to TelemetryTags.ENVIRONMENTS,
            platform to TelemetryTags.PLATFORMS,
        )) {
            if (TelemetryTags.value(raw, allowed) == "unknown") count++
        }
        return count
    }
}
