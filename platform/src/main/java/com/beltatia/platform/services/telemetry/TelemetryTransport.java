package com.beltatia.platform.services.telemetry;

/**
 * Transport boundary for encoded telemetry payloads.
 */
public interface TelemetryTransport {
  /**
   * Sends one encoded request.
   *
   * @param body the request body.
   */
  void send(TelemetryRequestBody body);

  /**
   * Optional shutdown hook; does nothing by default.
   */
  default void shutdown() {
  }
}
