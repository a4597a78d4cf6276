/*
 * Times purchase-related operations and reports each elapsed time as a histogram observation
 * through the Telemetry singleton. Each operation has three kinds of call: a prepare call stores a
 * TelemetryMetric with a start timestamp in an in-memory map keyed by name, retry calls bump its
 * counter, and a send call replaces its tags and observes the time from the start until now.
 * Receipt-verifier and purchase-flow entries are saved to SharedPreferences as Gson JSON right
 * away, so their start times and retry counts survive a restart. Load-product and query-purchases
 * entries reach disk only when one of those other saves rewrites the whole map. setupTelemetry
 * must run for the histograms to be created.
 */
package com.beltatia.platform.services.purchases.legacy.telemetry

import android.content.SharedPreferences

import com.beltatia.platform.core.telemetry.TelemetryMetric
import com.beltatia.platform.core.telemetry.legacy.Telemetry
import com.beltatia.platform.services.purchases.legacy.PurchaseErrorType

import java.util.concurrent.ConcurrentHashMap

import com.google.gson.reflect.TypeToken
import com.google.gson.Gson

class PurchasesTelemetry(
    private val sharedPreferences: SharedPreferences,
    private val gson: Gson
) {

    companion object {
        const val SKU_LOAD_DURATION_METRIC = "wildlife.platform.sdk.purchases.sku.load_duration"
        const val RV_REQUEST_DURATION_METRIC = "wildlife.platform.sdk.purchases.receipts_verifier.request_duration"
        const val PURCHASE_FLOW_DURATION_METRIC = "wildlife.platform.sdk.purchases.flow_duration"
        const val QUERY_PURCHASES_DURATION_METRIC = "wildlife.platform.sdk.purchases.query.purchases.duration"
        const val METRICS_DATA_KEY = "PURCHASES_TELEMETRY_DATA_KEY"

        const val LOAD_SKUS_METRIC_IDENTIFIER = "LOAD_SKUS"
        const val QUERY_PURCHASES_METRIC_IDENTIFIER = "QUERY_PURCHASES"
    }

    /**
     * Keyed by metric name, product or purchase identifier, or one of the two fixed identifiers;
     * loadMetricsCache replaces the whole map.
     */
    private var metrics: MutableMap<String, TelemetryMetric> = mutableMapOf()

    /**
     * Loading at construction lets a metric prepared before a restart still be sent with its
     * original start time.
     */
    init {
        loadMetricsCache()
    }

    /**
     * Histogram creation is deferred until Telemetry invokes its setup callbacks.
     */
    fun setupTelemetry() {
        Telemetry.registerSetupCallback { registerHistograms() }
    }

    /**
     * Resets the start time and tags but keeps the retry count of an existing entry with the same
     * name; an entry with retries 2 that is prepared again starts new timing and still reports
     * retry_attempts "2".
     */
    fun prepareRVMetric(metricName: String) {
        var retriesCount = 0
        metrics[metricName]?.let {
            retriesCount = it.retries
        }

        metrics[metricName] = TelemetryMetric(
            tags = ConcurrentHashMap(),
            initialTimestamp = System.currentTimeMillis(),
            retries = retriesCount
        )
        saveMetricsCache()
    }

    fun sendRVSuccessMetric(metricName: String) {
        sendRVMetric(metricName, mapOf("success" to "true"))
    }

    fun sendRVErrorMetric(metricName: String, errorReason: String) {
        sendRVMetric(metricName, mapOf(
            "success" to "false",
            "error_reason" to errorReason
        ))
    }

    /**
     * Does nothing if no entry was prepared under this name.
     */
    fun increaseRVMetricRetries(metricName: String) {
        metrics[metricName]?.let {
            it.retries += 1

            saveMetricsCache()
        }
    }

    /**
     * Unlike the receipt-verifier and purchase-flow paths, this entry is not saved here.
     */
    fun prepareLoadProductMetric() {
        metrics[LOAD_SKUS_METRIC_IDENTIFIER] = TelemetryMetric(
            tags = ConcurrentHashMap(),
            initialTimestamp = System.currentTimeMillis()
        )
    }

    fun sendLoadProductSuccessMetric(invalidSkusCount: Int) {
        val invalidSkusCountReduced = reduceNumberCardinality(invalidSkusCount)

        sendLoadProductMetric(mapOf(
            "success" to "true",
            "invalid_skus_count" to invalidSkusCountReduced
        ))
    }

    fun sendLoadProductErrorMetric(errorReason: String, invalidSkusCount: Int) {
        val invalidSkusCountReduced = reduceNumberCardinality(invalidSkusCount)

        sendLoadProductMetric(mapOf(
            "success" to "false",
            "invalid_skus_count" to invalidSkusCountReduced,
            "error_reason" to errorReason
        ))
    }

    /**
     * The increment is not saved, so it persists only if a later save happens before a restart.
     */
    fun increaseLoadProductMetricRetries() {
        metrics[LOAD_SKUS_METRIC_IDENTIFIER]?.let { it.retries += 1 }
    }

    fun preparePurchaseFlowMetric(purchaseIdentifier: String) {
        metrics[purchaseIdentifier] = TelemetryMetric(
            tags = ConcurrentHashMap(),
            initialTimestamp = System.currentTimeMillis()
        )

        saveMetricsCache()
    }

    fun sendPurchaseFlowSuccessMetric(productId: String) {
        sendPurchaseFlowMetric(productId, mapOf("success" to "true"))
    }

    /**
     * PurchaseErrorType.valueOf throws IllegalArgumentException when errorReason is not exactly
     * the name of an enum constant; a valid name is turned into a fixed label.
     */
    fun sendPurchaseFlowErrorMetric(productId: String, errorReason: String) {
        val errorMessage = getPurchaseFlowErrorMessage(
            PurchaseErrorType.valueOf(errorReason)
        )

        sendPurchaseFlowMetric(productId, mapOf(
            "success" to "false",
            "error_reason" to errorMessage
        ))
    }

    fun increasePurchaseFlowMetricRetries(productId: String) {
        metrics[productId]?.let {
            it.retries += 1

            saveMetricsCache()
        }
    }

    fun prepareQueryPurchasesMetric() {
        metrics[QUERY_PURCHASES_METRIC_IDENTIFIER] = TelemetryMetric(
            tags = ConcurrentHashMap(),
            initialTimestamp = System.currentTimeMillis()
        )
    }

    fun sendQueryPurchasesSuccessMetric(purchasesCount: Int) {
        val purchasesCountReduced = reduceNumberCardinality(purchasesCount)

        sendQueryPurchasesMetric(mapOf(
            "success" to "true",
            "purchases_count" to purchasesCountReduced
        ))
    }

    /**
     * The reason is passed through raw, and no count tag is added on this path.
     */
    fun sendQueryPurchasesErrorMetric(errorReason: String) {
        sendQueryPurchasesMetric(mapOf(
            "success" to "false",
            "error_reason" to errorReason
        ))
    }

    /**
     * USER_CANCELED maps to "UserCancelled", and every constant without its own branch becomes
     * "PaymentFailed".
     */
    private fun getPurchaseFlowErrorMessage(errorType: PurchaseErrorType): String {
        return when (errorType) {
            PurchaseErrorType.USER_CANCELED -> "UserCancelled"
            PurchaseErrorType.PURCHASE_PENDING -> "PurchasePending"
            PurchaseErrorType.RECEIPT_INVALID -> "InvalidReceipt"
            PurchaseErrorType.RECEIPT_FAILED_TO_VALIDATE -> "ReceiptValidationFailed"
            else -> "PaymentFailed"
        }
    }

    /**
     * Any exception while reading or parsing falls back to an empty map and overwrites the stored
     * value with it.
     */
    private fun loadMetricsCache() {
        try {
            val type = object : TypeToken<Map<String, TelemetryMetric>>() {}.type
            val json = sharedPreferences.getString(METRICS_DATA_KEY, "")
            metrics = gson.fromJson(json, type)
        } catch (_: Exception) {
            metrics = mutableMapOf()
            saveMetricsCache()
        }
    }

    /**
     * The whole map is serialized as one JSON string under a single key; toMap gives Gson a
     * snapshot copy, and apply writes asynchronously.
     */
    private fun saveMetricsCache() {
        val editor = sharedPreferences.edit()
        editor.putString(METRICS_DATA_KEY, gson.toJson(metrics.toMap()))
        editor.apply()
    }

    private fun sendRVMetric(metricName: String, tags: Map<String, String>) {
        // With no prepared entry, a fresh metric starting now is used, so the reported duration is
        // close to zero and nothing is added to the map.
        val metric = metrics[metricName] ?: TelemetryMetric(ConcurrentHashMap(), System.currentTimeMillis())
        // Clearing first keeps an error_reason from an earlier send out of a later success
        // observation on the same entry; the entry itself stays in the map after sending.
        metric.tags.clear()
        metric.tags.putAll(tags)
        metric.tags["retry_attempts"] = reduceNumberCardinality(metric.retries)

        sendMetric(RV_REQUEST_DURATION_METRIC, metric)
    }

    /**
     * Same steps as sendRVMetric, but for the purchase-flow histogram.
     */
    private fun sendPurchaseFlowMetric(metricName: String, tags: Map<String, String>) {
        val metric = metrics[metricName] ?: TelemetryMetric(ConcurrentHashMap(), System.currentTimeMillis())
        metric.tags.clear()
        metric.tags.putAll(tags)
        metric.tags["retry_attempts"] = reduceNumberCardinality(metric.retries)

        sendMetric(PURCHASE_FLOW_DURATION_METRIC, metric)
    }

    /**
     * Uses the single LOAD_SKUS entry, so overlapping product loads share one start time.
     */
    private fun sendLoadProductMetric(tags: Map<String, String>) {
        val metric = metrics[LOAD_SKUS_METRIC_IDENTIFIER] ?: TelemetryMetric(ConcurrentHashMap(), System.currentTimeMillis())
        metric.tags.clear()
        metric.tags.putAll(tags)
        metric.tags["retry_attempts"] = reduceNumberCardinality(metric.retries)

        sendMetric(SKU_LOAD_DURATION_METRIC, metric)
    }

    /**
     * This path adds no retry_attempts tag, and no retry method exists for it.
     */
    private fun sendQueryPurchasesMetric(tags: Map<String, String>) {
        val metric = metrics[QUERY_PURCHASES_METRIC_IDENTIFIER] ?: TelemetryMetric(ConcurrentHashMap(), System.currentTimeMillis())
        metric.tags.clear()
        metric.tags.putAll(tags)

        sendMetric(QUERY_PURCHASES_DURATION_METRIC, metric)
    }

    /**
     * Duration is wall-clock milliseconds since the metric's start, converted to Double for the
     * histogram.
     */
    private fun sendMetric(metricName: String, metric: TelemetryMetric) {
        val metricDuration = (System.currentTimeMillis() - metric.initialTimestamp).toDouble()
        Telemetry.INSTANCE.observeHistogram(metricName, metricDuration, metric.tags)
    }

    /**
     * Buckets counts to limit distinct tag values: 3 gives "3", 7 gives "5-9", 150 gives "100+".
     * Negative numbers also fall to the else branch and give "100+".
     */
    private fun reduceNumberCardinality(number: Int): String {
        return when (number) {
            in 0..4 -> "$number"
            in 5..9 -> "5-9"
            in 10..19 -> "10-19"
            in 20..49 -> "20-49"
            in 50..99 -> "50-99"
            else -> "100+"
        }
    }

    /**
     * The fast boundaries run from 10 ms to 10 s, and the medium ones from 1 s to 1,000,000 ms.
     * Only the purchase-flow histogram uses the medium set. The names must match the constants
     * used in sendMetric for observations to land in these histograms.
     */
    private fun registerHistograms() {
        val fastBoundaries = listOf(10.0, 25.0, 50.0, 100.0, 200.0, 300.0, 400.0, 500.0, 600.0, 700.0, 800.0, 900.0, 1000.0, 1100.0, 1200.0, 1300.0, 1400.0, 1500.0, 2000.0, 2500.0, 3000.0, 5000.0, 7500.0, 10000.0)
        val mediumBoundaries = listOf(1000.0, 2000.0, 3000.0, 5000.0, 10000.0, 15000.0, 25000.0, 50000.0, 75000.0, 100000.0, 200000.0, 300000.0, 400000.0, 500000.0, 1000000.0)

        Telemetry.INSTANCE.createHistogram(
            SKU_LOAD_DURATION_METRIC,
            "Latency for fetching products from the Apple/Google stores",
            "ms",
            emptyMap(),
            fastBoundaries
        )

        Telemetry.INSTANCE.createHistogram(
            RV_REQUEST_DURATION_METRIC,
            "Latency for calls to Receipts Verifier",
            "ms",
            emptyMap(),
            fastBoundaries
        )

        Telemetry.INSTANCE.createHistogram(
            PURCHASE_FLOW_DURATION_METRIC,
            "Duration from activating the Buy button to a purchase result",
            "ms",
            emptyMap(),
            mediumBoundaries
        )

        Telemetry.INSTANCE.createHistogram(
            QUERY_PURCHASES_DURATION_METRIC,
            "Duration for querying purchases from the Google store",
            "ms",
            emptyMap(),
            fastBoundaries
        )
    }
}
