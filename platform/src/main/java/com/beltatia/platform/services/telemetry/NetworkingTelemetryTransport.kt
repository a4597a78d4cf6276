package com.beltatia.platform.services.telemetry

import com.beltatia.platform.api.networking.HttpMethod
import com.beltatia.platform.api.networking.NetworkingRequest
import com.beltatia.platform.api.networking.NetworkingRequestHeader
import com.beltatia.platform.services.networking.NetworkingInternal

/**
 * Default [TelemetryTransport]: ships metric payloads through the Networking service
 * as HTTP/JSON OTLP to the metrics collector.
 *
 * A null or disposed [networking] drops the payload with a log rather than throwing.
 * Delivery failures are logged and discarded, never retried.
 *
 * @param networking Networking service, or null when Networking is not available.
 */
class NetworkingTelemetryTransport(private val networking: NetworkingInternal?) : TelemetryTransport {

  /**
   * Never throws: a missing or disposed service drops the payload with a warning instead of
   * failing the caller.
   */
  override fun send(body: TelemetryRequestBody) {
    if (networking == null) {
      PlatformTelemetryLog.w("No Networking service to flush telemetry through; dropping the payload.")
      return
    }
    if (networking.isDisposed) {
      PlatformTelemetryLog.w("The Networking service was disposed; dropping the telemetry payload.")
      return
    }
    // Only the final response callback is used; a failed POST is logged once and the payload is
    // discarded.
    networking.send(
      NetworkingRequest(
        method = HttpMethod.POST,
        url = System.getProperty("platform.telemetry.url") ?: METRICS_URL,
        headers = listOf(NetworkingRequestHeader(CONTENT_TYPE_HEADER_NAME, listOf(CONTENT_TYPE_HEADER_VALUE))),
        body = TelemetryOtlpJson.INSTANCE.requestBody(body).toByteArray(Charsets.UTF_8),
      ),
      { },
      { },
    ) { response ->
      response.errorMessage?.let { message ->
        PlatformTelemetryLog.w("Telemetry flush POST failed: $message")
      }
    }
  }

  /**
   * The body is UTF-8 JSON to match the Content-Type sent.
   */
  private companion object {
    const val METRICS_URL = "https://opentelemetry-collector.telemetry.example/v1/metrics"
    const val CONTENT_TYPE_HEADER_NAME = "Content-Type"
    const val CONTENT_TYPE_HEADER_VALUE = "application/json"
  }
}
