/*
 * Times purchase operations and records each duration in a telemetry histogram. A prepare call
 * stores a TelemetryMetric holding a start timestamp, retry calls bump its count, and a send call
 * tags it and observes the elapsed milliseconds. SKU loading and purchase queries use fixed map
 * keys, while purchase flows and receipt verification use caller-supplied identifiers. The whole
 * map is saved as Gson JSON in SharedPreferences and read back at construction. Purchase-flow and
 * receipt-verification changes are saved at once, whereas SKU-load and query changes stay in
 * memory until some other call saves. When telemetry is null, sends do nothing.
 */
package com.beltatia.platform.services.purchases.telemetry

import android.content.SharedPreferences
import com.beltatia.platform.api.telemetry.Telemetry
import com.beltatia.platform.api.telemetry.TelemetryError
import com.beltatia.platform.api.telemetry.TelemetryHistogram
import com.beltatia.platform.core.telemetry.TelemetryMetric
import com.beltatia.platform.services.purchases.PurchasesLog
import com.beltatia.platform.services.purchases.StoreErrorType
import java.util.concurrent.ConcurrentHashMap
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class PurchasesTelemetry(
    private val sharedPreferences: SharedPreferences,
    private val gson: Gson,
    private val telemetry: Telemetry?
) {

    companion object {
        /**
         * Fixed keys into the metrics map; a caller identifier equal to one of these would
         * overwrite that entry.
         */
        const val LOAD_SKUS_METRIC_IDENTIFIER = "LOAD_SKUS"
        const val QUERY_PURCHASES_METRIC_IDENTIFIER = "QUERY_PURCHASES"
        const val METRICS_DATA_KEY = "PURCHASES_TELEMETRY_DATA_KEY"

        /**
         * Histogram names; histogram() chooses the description and buckets by matching these exact
         * strings.
         */
        const val PURCHASE_FLOW_DURATION_METRIC = "wildlife.platform.sdk.purchases.flow_duration"
        const val RV_REQUEST_DURATION_METRIC = "wildlife.platform.sdk.purchases.receipts_verifier.request_duration"
        const val QUERY_PURCHASES_DURATION_METRIC =
            "wildlife.platform.sdk.purchases.query.purchases.duration"
        const val SKU_LOAD_DURATION_METRIC = "wildlife.platform.sdk.purchases.sku.load_duration"

        // Histogram bucket bounds, in milliseconds
        private val LATENCY_BOUNDS = listOf(
            10.0,
            25.0,
            50.0,
            100.0,
            200.0,
            300.0,
            400.0,
            500.0,
            600.0,
            700.0,
            800.0,
            900.0,
            1000.0,
            1100.0,
            1200.0,
            1300.0,
            1400.0,
            1500.0,
            2000.0,
            2500.0,
            3000.0,
            5000.0,
            7500.0,
            10000.0
        )

        /**
         * Covers 1 s to 1,000 s, far beyond the 10 ms to 10 s of LATENCY_BOUNDS, because a flow
         * lasts until a purchase result arrives.
         */
        private val PURCHASE_FLOW_BOUNDS = listOf(
            1000.0,
            2000.0,
            3000.0,
            5000.0,
            10000.0,
            15000.0,
            25000.0,
            50000.0,
            75000.0,
            100000.0,
            200000.0,
            300000.0,
            400000.0,
            500000.0,
            1000000.0
        )
    }

    /**
     * Replaced wholesale by loadMetricsCache; the outer map is a plain mutable map, so only each
     * metric's tags map is concurrent.
     */
    private var metrics: MutableMap<String, TelemetryMetric>

    /**
     * The field gets an empty map first, so it is initialized before the load runs; a failed load
     * also leaves an empty map.
     */
    init {
        metrics = mutableMapOf()
        loadMetricsCache()
    }

    /**
     * Does nothing if prepareLoadProductMetric was never called, and unlike the two methods below
     * it does not persist the new count.
     */
    fun increaseLoadProductMetricRetries() {
        val metric = metrics[LOAD_SKUS_METRIC_IDENTIFIER] ?: return
        metric.retries += 1
    }

    fun increasePurchaseFlowMetricRetries(identifier: String) {
        // An unknown identifier is ignored, so retries count only after preparePurchaseFlowMetric.
        val metric = metrics[identifier] ?: return
        metric.retries += 1
        saveMetricsCache()
    }

    fun increaseRVMetricRetries(identifier: String) {
        val metric = metrics[identifier] ?: return
        // Each increment rewrites the whole JSON map, not just this entry.
        metric.retries += 1
        saveMetricsCache()
    }

    fun prepareLoadProductMetric() {
        // Overwrites any earlier entry, resetting its start time and its retry count to the
        // constructor default.
        metrics[LOAD_SKUS_METRIC_IDENTIFIER] =
            TelemetryMetric(ConcurrentHashMap(), System.currentTimeMillis())
    }

    fun preparePurchaseFlowMetric(identifier: String) {
        metrics[identifier] =
            TelemetryMetric(ConcurrentHashMap(), System.currentTimeMillis())
        saveMetricsCache()
    }

    fun prepareQueryPurchasesMetric() {
        metrics[QUERY_PURCHASES_METRIC_IDENTIFIER] =
            TelemetryMetric(ConcurrentHashMap(), System.currentTimeMillis())
    }

    fun prepareRVMetric(identifier: String) {
        // Retries survive a re-prepare of the same receipt verification
        metrics[identifier] =
            TelemetryMetric(
                ConcurrentHashMap(),
                System.currentTimeMillis(),
                metrics[identifier]?.retries ?: 0
            )
        // Saving here lets a later instance built on the same preferences read back this start
        // time and retry count.
        saveMetricsCache()
    }

    fun sendLoadProductErrorMetric(
        errorReason: String,
        invalidSkusCount: Int
    ) {
        // invalid_skus_count is bucketed, e.g. 12 invalid SKUs become "10-19".
        val tags = mapOf(
            "success" to "false",
            "invalid_skus_count" to reduceNumberCardinality(invalidSkusCount),
            "error_reason" to errorReason
        )
        sendLoadProductMetric(tags)
    }

    fun sendLoadProductSuccessMetric(invalidSkusCount: Int) {
        val tags = mapOf(
            "success" to "true",
            "invalid_skus_count" to reduceNumberCardinality(invalidSkusCount)
        )
        sendLoadProductMetric(tags)
    }

    fun sendPurchaseFlowErrorMetric(identifier: String, errorReason: String) {
        // errorReason must be the exact name of a StoreErrorType constant; otherwise valueOf
        // throws IllegalArgumentException before any metric is sent.
        val purchaseFlowErrorReason = getPurchaseFlowErrorMessage(StoreErrorType.valueOf(errorReason))
        val tags = mapOf(
            "success" to "false",
            "error_reason" to purchaseFlowErrorReason
        )
        sendPurchaseFlowMetric(identifier, tags)
    }

    fun sendPurchaseFlowSuccessMetric(identifier: String) {
        val tags = mapOf("success" to "true")
        sendPurchaseFlowMetric(identifier, tags)
    }

    fun sendQueryPurchasesErrorMetric(errorReason: String) {
        val tags = mapOf(
            "success" to "false",
            "error_reason" to errorReason
        )

        sendQueryPurchasesMetric(tags)
    }

    fun sendQueryPurchasesSuccessMetric(purchasesCount: Int) {
        val tags = mapOf(
            "success" to "true",
            "purchases_count" to reduceNumberCardinality(purchasesCount)
        )

        sendQueryPurchasesMetric(tags)
    }

    fun sendRVErrorMetric(identifier: String, errorReason: String) {
        val tags = mapOf("success" to "false", "error_reason" to errorReason)
        sendRVMetric(identifier, tags)
    }

    fun sendRVSuccessMetric(identifier: String) {
        val tags = mapOf("success" to "true")
        sendRVMetric(identifier, tags)
    }

    private fun getPurchaseFlowErrorMessage(errorType: StoreErrorType): String {
        // Only four error types get their own label; every other StoreErrorType is reported as
        // PaymentFailed.
        return when (errorType) {
            StoreErrorType.USER_CANCELED -> "UserCancelled"
            StoreErrorType.PURCHASE_PENDING -> "PurchasePending"
            StoreErrorType.RECEIPT_FAILED_TO_VALIDATE -> "ReceiptValidationFailed"
            StoreErrorType.RECEIPT_INVALID -> "InvalidReceipt"
            else -> "PaymentFailed"
        }
    }

    /**
     * Builds the histogram on every send. Any identifier not matched below falls into the else
     * branch, which uses the query-purchases description.
     */
    private fun histogram(telemetry: Telemetry, metricIdentifier: String): TelemetryHistogram {
        return when (metricIdentifier) {
            PURCHASE_FLOW_DURATION_METRIC -> telemetry.metrics.createHistogram(
                name = metricIdentifier,
                description = "Duration from activating the Buy button to a purchase result",
                unit = "ms",
                buckets = PURCHASE_FLOW_BOUNDS
            )

            RV_REQUEST_DURATION_METRIC -> telemetry.metrics.createHistogram(
                name = metricIdentifier,
                description = "Latency for calls to Receipts Verifier",
                unit = "ms",
                buckets = LATENCY_BOUNDS
            )

            SKU_LOAD_DURATION_METRIC -> telemetry.metrics.createHistogram(
                name = metricIdentifier,
                description = "Latency for fetching products from the Apple/Google stores",
                unit = "ms",
                buckets = LATENCY_BOUNDS
            )

            else -> telemetry.metrics.createHistogram(
                name = metricIdentifier,
                description = "Duration for querying purchases from the Google store",
                unit = "ms",
                buckets = LATENCY_BOUNDS
            )
        }
    }

    private fun loadMetricsCache() {
        try {
            // The TypeToken keeps the generic Map type at runtime, so Gson can rebuild
            // TelemetryMetric values rather than raw maps.
            val typeToken = object : TypeToken<Map<String, TelemetryMetric>>() {}.type
            val savedData = sharedPreferences.getString(METRICS_DATA_KEY, "")

            val metrics = gson.fromJson<MutableMap<String, TelemetryMetric>>(
                savedData,
                typeToken
            )

            this.metrics = metrics
        } catch (_: Exception) {
            metrics = mutableMapOf()
            saveMetricsCache()
        }
    }

    // Buckets counts so that tag values stay low in cardinality
    private fun reduceNumberCardinality(number: Int): String {
        // For example, 3 gives "3", 7 gives "5-9" and 150 gives "100+"; negative numbers also fall
        // to the else branch.
        return when (number) {
            in 0..4 -> number.toString()
            in 5..9 -> "5-9"
            in 10..19 -> "10-19"
            in 20..49 -> "20-49"
            in 50..99 -> "50-99"
            else -> "100+"
        }
    }

    private fun saveMetricsCache() {
        val editor = sharedPreferences.edit()
        // toMap serializes a copy of the outer map; apply stores it asynchronously, so the write
        // may finish after this call returns.
        val savedData = gson.toJson(metrics.toMap())

        editor.putString(METRICS_DATA_KEY, savedData)
        editor.apply()
    }

    private fun sendLoadProductMetric(tags: Map<String, String>) {
        // Without a prepared entry, a fresh metric starts now, so the observed duration is near
        // zero; that fallback is never put in the map.
        val metric = metrics[LOAD_SKUS_METRIC_IDENTIFIER] ?: TelemetryMetric(
            ConcurrentHashMap(),
            System.currentTimeMillis()
        )

        // Tags are cleared first so tags from an earlier send of the same entry do not leak into
        // this one.
        metric.tags.clear()
        metric.tags.putAll(tags)
        // Retries are bucketed like counts, e.g. 0 retries becomes "0".
        metric.tags["retry_attempts"] = reduceNumberCardinality(metric.retries)
        sendMetric(SKU_LOAD_DURATION_METRIC, metric)
    }

    /**
     * The entry is not removed after sending, so a second send without re-preparing measures from
     * the same start time.
     */
    private fun sendMetric(identifier: String, metric: TelemetryMetric) {
        if (telemetry == null) return

        // For example, a start of 1,000 and a current time of 1,350 record 350 ms.
        val duration = System.currentTimeMillis() - metric.initialTimestamp
        try {
            histogram(telemetry, identifier)
                .observe(duration.toDouble(), metric.tags)
        } catch (e: TelemetryError) {
            // Only TelemetryError is caught and logged; any other exception from creating or
            // observing the histogram propagates to the caller.
            PurchasesLog.INSTANCE.e("Could not record $identifier.", e)
        }
    }

    private fun sendPurchaseFlowMetric(identifier: String, tags: Map<String, String>) {
        // Same as the SKU-load path: a missing identifier is timed from now and not stored.
        val metric = metrics[identifier] ?: TelemetryMetric(
            ConcurrentHashMap(),
            System.currentTimeMillis()
        )

        metric.tags.clear()
        metric.tags.putAll(tags)
        metric.tags["retry_attempts"] = reduceNumberCardinality(metric.retries)
        sendMetric(PURCHASE_FLOW_DURATION_METRIC, metric)
    }

    private fun sendQueryPurchasesMetric(tags: Map<String, String>) {
        val metric = metrics[QUERY_PURCHASES_METRIC_IDENTIFIER] ?: TelemetryMetric(
            ConcurrentHashMap(),
            System.currentTimeMillis()
        )

        // Unlike the other three send paths, this adds no retry_attempts tag.
        metric.tags.clear()
        metric.tags.putAll(tags)
        sendMetric(QUERY_PURCHASES_DURATION_METRIC, metric)
    }

    private fun sendRVMetric(identifier: String, tags: Map<String, String>) {
        // A missing identifier gives a metric with zero duration and no stored retries, so its
        // retry_attempts tag carries the constructor's default.
        val metric = metrics[identifier] ?: TelemetryMetric(
            ConcurrentHashMap(),
            System.currentTimeMillis()
        )

        metric.tags.clear()
        metric.tags.putAll(tags)
        metric.tags["retry_attempts"] = reduceNumberCardinality(metric.retries)
        sendMetric(RV_REQUEST_DURATION_METRIC, metric)
    }
}
