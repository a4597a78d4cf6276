/*
 * Builds one log record describing an error and exports it through the given telemetry instance.
 * `send` gathers the attributes, wraps them with the identity's resource attributes into a nested
 * logs request, and serialises it with `telemetry.json`. It then calls `exportLogs` on
 * `telemetry.ioDispatcher`. An encoding failure stops the send, and a result other than Delivered
 * is only logged at debug level.
 */
package adsmanager.core.telemetry

import adsmanager.core.api.LogLevel
import adsmanager.core.utils.WildLogger

import kotlinx.coroutines.withContext

/**
 * Sends one detail log record for an error.
 */
internal class ErrorTelemetrySender(
    private val telemetry: OtlpAdsTelemetry,
    private val identity: TelemetryIdentity,
    private val body: String,
    private val errorCode: TelemetryErrorCode,
    private val stackTrace: String?,
) {
    internal suspend fun send() {
        // Milliseconds times 1,000,000 gives nanoseconds, sent as a decimal string; for example,
        // 1500 ms becomes "1500000000".
        val nowNs = (telemetry.clock.nowMs() * 1_000_000L).toString()
        val attributes = buildList {
            add(OtlpAttribute("error_code", OtlpAnyValue(TelemetryTags.value(errorCode.name))))
            add(OtlpAttribute("error_source", OtlpAnyValue(TelemetryTags.value(errorCode.source))))
            add(OtlpAttribute("game_id", OtlpAnyValue(identity.gameId)))
            add(OtlpAttribute("sdk_environment", OtlpAnyValue(identity.sdkEnvironment)))
            add(OtlpAttribute("platform", OtlpAnyValue(identity.platform)))
            add(OtlpAttribute("sdk_version", OtlpAnyValue(identity.sdkVersion)))
            // Session attributes are added only when `sessionKeys` is non-null; otherwise the
            // record carries just the six base attributes, plus the stack trace if one was given.
            telemetry.sessionKeys?.let {
                add(OtlpAttribute("runtime_id", OtlpAnyValue(TelemetryTags.value(it.runtimeId))))
                add(OtlpAttribute("user_id", OtlpAnyValue(TelemetryTags.value(it.userId))))
                add(OtlpAttribute("fiu", OtlpAnyValue(TelemetryTags.value(it.firstInstallId))))
                add(OtlpAttribute("webview_version", OtlpAnyValue(TelemetryTags.value(it.webViewVersion))))
            }
            // The stack trace is sent as-is, not normalised like the tags above.
            if (stackTrace != null) add(OtlpAttribute("error.stack", OtlpAnyValue(stackTrace)))
        }
        // The same `nowNs` value fills both the event time and the observed time.
        val request = OtlpLogsRequest(
            resourceLogs = listOf(
                OtlpResourceLogs(
                    resource = OtlpResource(identity.resourceAttributes()),
                    scopeLogs = listOf(
                        OtlpScopeLogs(
                            logRecords = listOf(
                                OtlpLogRecord(
                                    timeUnixNano = nowNs,
                                    observedTimeUnixNano = nowNs,
                                    body = OtlpAnyValue(body),
                                    attributes = attributes,
                                ),
                            ),
                        ),
                    ),
                ),
            ),
        )
        // Any Throwable from encoding is caught and logged by class name only, and the early
        // return means nothing is exported.
        val encoded = try {
            telemetry.json.encodeToString(OtlpLogsRequest.serializer(), request)
        } catch (t: Throwable) {
            WildLogger.INSTANCE.log(
                "[Analytics] telemetry detail encode failed reason=${t::class.java.simpleName}",
                LogLevel.DEBUG,
            )
            return
        }
        // `send` suspends until `exportLogs` finishes on the IO dispatcher.
        val result = withContext(telemetry.ioDispatcher) {
            telemetry.exportLogs(encoded)
        }
        // Every result other than Delivered falls into the same not-delivered log line.
        if (result is TelemetryExportResult.Delivered) {
            WildLogger.INSTANCE.log("[Analytics] telemetry detail sent error_code=${errorCode.name}", LogLevel.DEBUG)
        } else {
            WildLogger.INSTANCE.log(
                "[Analytics] telemetry detail not delivered error_code=${errorCode.name}",
                LogLevel.DEBUG,
            )
        }
    }
}
