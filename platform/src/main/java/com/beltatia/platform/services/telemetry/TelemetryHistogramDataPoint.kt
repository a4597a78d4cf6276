package com.beltatia.platform.services.telemetry

/**
 * Mutable data point for histogram aggregations.
 */
internal data class TelemetryHistogramDataPoint(
  val attributes: List<TelemetryAttribute>,
  val startTimeUnixNano: Long,
  var timeUnixNano: Long,
  var sum: Double,
  var count: Int,
  var min: Double,
  var max: Double,
  val flags: Int = 1,
  val explicitBounds: List<Double>,
  val bucketCounts: IntArray,
) {
  // Equality and hashing are by identity

  override fun equals(other: Any?): Boolean = this === other

  /**
   * Identity equality is used because the fields are mutable, so a value-based hash would change
   * after every update.
   */
  override fun hashCode(): Int = System.identityHashCode(this)
}
