package com.beltatia.platform.services.telemetry

/** Typed key/value pair carrying metric or resource attributes in the OTLP flush body. */
internal data class TelemetryAttribute(val key: String, val stringValue: String)
