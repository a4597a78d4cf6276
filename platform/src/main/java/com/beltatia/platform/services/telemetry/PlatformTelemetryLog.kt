package com.beltatia.platform.services.telemetry

import com.beltatia.platform.utilities.logging.ServiceLog

/**
 * One shared logger for the telemetry service, built with "WLPTelemetry".
 */
object PlatformTelemetryLog : ServiceLog("WLPTelemetry")
