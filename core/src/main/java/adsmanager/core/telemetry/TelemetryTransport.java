/*
 * Sends a ready-made log or metric body to an endpoint and reports the outcome.
 */
package adsmanager.core.telemetry;

public interface TelemetryTransport {
  TelemetryExportResult postLogs(String endpoint, String body);

  TelemetryExportResult postMetrics(String endpoint, String body);
}
