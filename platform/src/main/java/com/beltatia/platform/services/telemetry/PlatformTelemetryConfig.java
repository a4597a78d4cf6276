package com.beltatia.platform.services.telemetry;

import com.beltatia.platform.api.identification.Identification;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Platform identity used to enrich OTLP resources and attributes.
 *
 * Can be constructed from an [Identification] or from the individual fields.
 */
public final class PlatformTelemetryConfig {
  /**
   * The game identity.
   */
  private final String gameId;

  /**
   * The game version.
   */
  private final String gameVersion;

  /**
   * The platform version.
   */
  private final String sdkVersion;

  /**
   * The tenant ID.
   */
  private final String tenantId;

  /**
   * The environment name.
   */
  private final String environment;

  /**
   * The runtime platform this telemetry config is for.
   */
  private final String platform;
  /**
   * Maps projectId to gameId and platformVersion to sdkVersion. The environment is lowercased and
   * the platform is always RUNTIME_PLATFORM. A null identification or a null environment throws
   * NullPointerException.
   */
  public PlatformTelemetryConfig(Identification identification) {
    this(identification.getProjectId(), identification.getGameVersion(),
        identification.getPlatformVersion(), identification.getTenantId(),
        identification.getEnvironment().toLowercaseString(),
        RUNTIME_PLATFORM);
  }
  
  public final String getGameId() {
    return gameId;
  }

  public final String getGameVersion() {
    return gameVersion;
  }

  public final String getSdkVersion() {
    return sdkVersion;
  }

  public final String getTenantId() {
    return tenantId;
  }

  public final String getEnvironment() {
    return environment;
  }

  public final String getPlatform() {
    return platform;
  }
  /**
   * Stores every field as given, with no null or format checks.
   */
  public PlatformTelemetryConfig(String gameId, String gameVersion, String sdkVersion,
      String tenantId, String environment, String platform) {
    this.gameId = gameId;
    this.gameVersion = gameVersion;
    this.sdkVersion = sdkVersion;
    this.tenantId = tenantId;
    this.environment = environment;
    this.platform = platform;
  }

  /**
   * Platform value the Identification constructor always uses.
   */
  public static final String RUNTIME_PLATFORM = "Android";
  public static final class Companion {
    private Companion() {}
    public Companion(DefaultConstructorMarker $constructor_marker) {
        this();
    }
  }
  public static final Companion Companion = new Companion(null);
}
