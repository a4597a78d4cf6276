package com.beltatia.platform.services.telemetry

import com.beltatia.platform.utilities.logging.ServiceLog

/**
 * Built with "WLPTelemetry". The private constructor keeps INSTANCE the only instance.
 */
object PlatformTelemetryLog : ServiceLog("WLPTelemetry")
