/*
 * Holds configuration settings: an initialized callback that takes an Outcome of Unit or
 * ConfigurationFetchError, a default scope, a fetch-on-init switch, a timeout and a config-URL
 * cache TTL, all fixed at construction, plus a ConfigurationConfig and a bundled-scopes root that
 * setters can change. Every shorter constructor forwards to the mask constructor, which swaps
 * flagged arguments for defaults and then calls the five-argument constructor that assigns the
 * fields.
 */
package com.beltatia.platform.api.configuration;

import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.services.configuration.ConfigurationConfig;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConfigurationOptions {
  /**
   * 3000 ms is 3 seconds; 300000 ms is 5 minutes.
   */
  public static final long DEFAULT_TIMEOUT_MILLIS = 3000L;
  /**
   * The mask constructor does not use this value: bit 2 sets defaultScope to null.
   */
  public static final String DEFAULT_SCOPE = "client-config";
  public static final long DEFAULT_CONFIG_URL_CACHE_TTL_MILLIS = 300000L;
  public static final Companion Companion = new Companion(null);
  /**
   * Can be null, either passed as null or substituted when mask bit 1 is set.
   */
  private final Function1 initialized;
  private final String defaultScope;
  private final boolean disableFetchOnInit;
  private final long defaultTimeoutMillis;
  private final long configUrlCacheTtlMillis;
  private ConfigurationConfig config;
  /**
   * Has no initial value, so it stays null until setBundledScopesRoot, which also accepts null.
   */
  private String bundledScopesRoot;

  public ConfigurationOptions(Function1 initialized) {
    // Mask 30 is 2+4+8+16: scope null, fetch on init enabled, timeout 3000 ms, TTL 300000 ms; only
    // initialized is kept.
    this(initialized, null, false, 0L, 0L, 30, null);
  }

  public ConfigurationOptions(Function1 initialized, String defaultScope) {
    // Mask 28 keeps initialized and defaultScope; 24 also keeps disableFetchOnInit; 16 defaults
    // only the TTL.
    this(initialized, defaultScope, false, 0L, 0L, 28, null);
  }

  public ConfigurationOptions(Function1 initialized, String defaultScope, boolean disableFetchOnInit) {
    this(initialized, defaultScope, disableFetchOnInit, 0L, 0L, 24, null);
  }

  public ConfigurationOptions(Function1 initialized, String defaultScope, boolean disableFetchOnInit, long defaultTimeoutMillis) {
    this(initialized, defaultScope, disableFetchOnInit, defaultTimeoutMillis, 0L, 16, null);
  }

  /**
   * No defaults apply here, so passing 0 gives a zero timeout and TTL.
   */
  public ConfigurationOptions(Function1 initialized, String defaultScope, boolean disableFetchOnInit, long defaultTimeoutMillis, long configUrlCacheTtlMillis) {

    this.initialized = initialized;
    this.defaultScope = defaultScope;
    this.disableFetchOnInit = disableFetchOnInit;
    this.defaultTimeoutMillis = defaultTimeoutMillis;
    this.configUrlCacheTtlMillis = configUrlCacheTtlMillis;
    // Each instance gets its own config; setConfig replaces it and rejects null.
    this.config = new ConfigurationConfig();
  }

  /**
   * Bit 4 forces false even if true was passed, so a caller wanting fetch disabled must leave bit
   * 4 clear, as the three-argument constructor does with mask 24.
   */
  public ConfigurationOptions(Function1 initializedCallback, String defaultScope, boolean disableFetchOnInit, long defaultTimeoutMillis, long configUrlCacheTtlMillis, int mask, DefaultConstructorMarker marker) {
      // Each mask bit swaps one argument for its default: 1 initialized, 2 scope, 4 disable flag,
      // 8 timeout, 16 TTL.
      this((mask & 1) != 0 ? null : initializedCallback, (mask & 2) != 0 ? null : defaultScope, (mask & 4) != 0 ? false : disableFetchOnInit, (mask & 8) != 0 ? DEFAULT_TIMEOUT_MILLIS : defaultTimeoutMillis, (mask & 16) != 0 ? DEFAULT_CONFIG_URL_CACHE_TTL_MILLIS : configUrlCacheTtlMillis);
  }

  /**
   * Mask 31 sets all five bits: null callback and scope, fetch on init enabled, 3000 ms timeout
   * and 300000 ms TTL.
   */
  public ConfigurationOptions() {
    this(null, null, false, 0L, 0L, 31, null);
  }

  /**
   * Empty body; it only carries the opt-in marker for the bundledScopesRoot property.
   */
  @PlatformBindingApi
  public static void getBundledScopesRoot$annotations() {
  }

  @PlatformBindingApi
  public static void getConfig$annotations() {
  }

  public final String getBundledScopesRoot() {
    return this.bundledScopesRoot;
  }

  public final ConfigurationConfig getConfig() {
    return this.config;
  }

  public final long getConfigUrlCacheTtlMillis$platform_release() {
    return this.configUrlCacheTtlMillis;
  }

  public final String getDefaultScope$platform_release() {
    return this.defaultScope;
  }

  public final long getDefaultTimeoutMillis$platform_release() {
    return this.defaultTimeoutMillis;
  }

  public final boolean getDisableFetchOnInit$platform_release() {
    return this.disableFetchOnInit;
  }

  /**
   * Returns null when no callback was given or mask bit 1 was set.
   */
  public final Function1<com.beltatia.platform.api.Outcome<kotlin.Unit, ConfigurationFetchError>, kotlin.Unit> getInitialized$platform_release() {
    return this.initialized;
  }

  public final void setBundledScopesRoot(String string) {
    this.bundledScopesRoot = string;
  }

  public final void setConfig(ConfigurationConfig configurationConfig) {
    configurationConfig.getClass();
    this.config = configurationConfig;
  }

  /**
   * Has no members of its own; the defaults are static fields of the outer class.
   */
  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
