package adsmanager.core.telemetry

import adsmanager.core.analytics.AnalyticsParamKeys

/**
 * The analytics events that telemetry counts, each with its metric, the params it keeps as tags
 * and the param that holds its duration.
 */
internal enum class TelemetryEvent(
    val eventName: String,
    val metric: String,
    val tagParams: List<String>,
    val fixedTags: List<TelemetryTag> = emptyList(),
    val durationParam: String? = null,
    val isInitEvent: Boolean = false,
) {
    INIT_SUCCESS(
        "ads:initialization-success", OtlpMetricNames.INIT, listOf(AnalyticsParamKeys.CONFIG_SOURCE),
        listOf(TelemetryTag(TelemetryTagKeys.FAILURE_REASON, TelemetryTags.NO_FAILURE)), AnalyticsParamKeys.INIT_DURATION, true,
    ),
    INIT_FAIL(
        "ads:initialization-fail", OtlpMetricNames.INIT,
        listOf(AnalyticsParamKeys.CONFIG_SOURCE, AnalyticsParamKeys.FAILURE_REASON), emptyList(), AnalyticsParamKeys.INIT_DURATION, true,
    ),
    VIEW_ATTEMPT("ads:view-attempt", OtlpMetricNames.VIEW_ATTEMPT, listOf(TelemetryTagKeys.PLACEMENT_AD_TYPE)),
    VIEW_START("ads:view-start", OtlpMetricNames.VIEW_START, listOf(AnalyticsParamKeys.TYPE, AnalyticsParamKeys.PROVIDER));

    /**
     * The tag for one param, under its tag key (the param's own name unless the event names it
     * otherwise), its value normalised and, for closed sets, allow-listed.
     */
    fun tagFor(param: String, value: String): TelemetryTag {
        val key = TAG_KEYS[param] ?: param
        return TelemetryTag(
            key,
            when (key) {
                TelemetryTagKeys.AD_TYPE, TelemetryTagKeys.PLACEMENT_AD_TYPE -> TelemetryTags.value(value, TelemetryTags.AD_TYPES)
                TelemetryTagKeys.CONFIG_SOURCE -> TelemetryTags.value(value, TelemetryTags.CONFIG_SOURCES)
                TelemetryTagKeys.FAILURE_REASON -> TelemetryTags.value(value, TelemetryTags.INIT_FAILURE_REASONS)
                else -> TelemetryTags.value(value)
            },
        )
    }

    companion object {
        /** The view events carry the ad type as "type" and its network as "provider". */
        private val TAG_KEYS = mapOf(
            AnalyticsParamKeys.TYPE to TelemetryTagKeys.AD_TYPE,
            AnalyticsParamKeys.PROVIDER to TelemetryTagKeys.AD_NETWORK,
        )

        fun forAnalyticsEvent(name: String): TelemetryEvent? = entries.firstOrNull { it.eventName == name }
    }
}
