/*
 * Holds the string keys used to tag telemetry records, such as ad network, ad type, reason, config
 * source and error codes, and keeps the private constructor so INSTANCE stays the only object.
 */
package adsmanager.core.telemetry;

public final class TelemetryTagKeys {
  public static final TelemetryTagKeys INSTANCE = new TelemetryTagKeys();

  public static final String AD_NETWORK = "ad_network";
  public static final String AD_TYPE = "ad_type";
  public static final String PLACEMENT_AD_TYPE = "placement_ad_type";
  public static final String REASON = "reason";
  public static final String CONFIG_SOURCE = "config_source";
  public static final String ERROR_CODE = "error_code";
  public static final String FAILURE_REASON = "failure_reason";

  private TelemetryTagKeys() {}
}
