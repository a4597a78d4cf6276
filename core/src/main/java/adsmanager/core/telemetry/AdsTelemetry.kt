/*
 * Lets callers count named events with string attributes and report coded errors.
 */
package adsmanager.core.telemetry

interface AdsTelemetry {
    fun countEvent(name: String, attributes: Map<String, String>)
    fun reportError(code: TelemetryErrorCode, message: String, throwable: Throwable? = null)
}
