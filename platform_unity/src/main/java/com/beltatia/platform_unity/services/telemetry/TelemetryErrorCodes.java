/*
 * Holds string constants for telemetry error codes, where each value equals its constant's name.
 */
package com.beltatia.platform_unity.services.telemetry;

/**
 * The {@code BridgeError} codes for telemetry errors.
 */
public final class TelemetryErrorCodes {
   public static final String DUPLICATE_METRIC_NAME = "DUPLICATE_METRIC_NAME";
   public static final String RESERVED_TAG = "RESERVED_TAG";
   public static final String CONFLICTING_TAG_VALUE = "CONFLICTING_TAG_VALUE";

   private TelemetryErrorCodes() {
   }

   /**
    * Single shared instance; the private constructor prevents construction outside this class.
    */
   public static final TelemetryErrorCodes INSTANCE = new TelemetryErrorCodes();
}
