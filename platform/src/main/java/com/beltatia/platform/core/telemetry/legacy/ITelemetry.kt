package com.beltatia.platform.core.telemetry.legacy

import java.util.concurrent.ConcurrentHashMap

/**
 * ITelemetry interface for telemetry service interface
 **/
interface ITelemetry {

    /**
     * Creates a Counter
     * @param name the name
     * @param description the description
     * @param unit the unit
     * @param buckets a map of key value pairs
     * @return void
     */
    fun createCounter(name: String, description: String = "", unit: String = "", buckets: Map<String, String>? = null);

    /**
     * Add to Counter
     * @param name the name
     * @param value the increment value
     * @param buckets a map of key value pairs
     * @return void
     */
    fun addCounter(name: String, value: Int, buckets: Map<String, String>? = null);

    /**
     * Creates a Gauge
     * @param name the name
     * @param description the description
     * @param unit the unit
     * @param buckets a map of key value pairs
     * @return void
     */
    fun createGauge(name: String, description: String = "", unit: String = "", buckets: Map<String, String>? = null);

    /**
     * Set Gauge value
     * @param name the name
     * @param value the value
     * @param buckets a map of key value pairs
     * @return void
     */
    fun setGauge(name: String, value: Int, buckets: Map<String, String>? = null);

    /**
     * Creates a Histogram
     * @param name the name
     * @param description the description
     * @param unit the unit
     * @param buckets a map of key value pairs
     * @param segments a list of values
     * @return void
     */
    fun createHistogram(name: String, description: String = "", unit: String = "", buckets: Map<String, String>? = null, segments: List<Double>? = null);

    /**
     * Observe Histogram value
     * @param name the name
     * @param value the value
     * @param buckets a map of key value pairs
     * @return void
     */
    fun observeHistogram(name: String, value: Double, buckets: ConcurrentHashMap<String, String>? = null);
}
