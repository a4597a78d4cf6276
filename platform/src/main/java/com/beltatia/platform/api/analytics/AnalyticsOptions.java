/*
 * Holds analytics settings: a listener list fixed at construction and four settings that setters
 * may replace later. The constructors with a mask fill in an empty listener list, and the extra
 * device-parameter fields start as an empty map; only the listeners and that map are null-checked.
 */
package com.beltatia.platform.api.analytics;

import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.services.analytics.IAnalyticsManager;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Blocklist, externalManager and topazAppIdOverride have no null checks and default to null.
 */
public final class AnalyticsOptions {
  /**
   * Final with no setter, so the list reference chosen at construction stays for the object's
   * life.
   */
  private final List listeners;
  private AnalyticsEventBlocklist blocklist;
  private Map deviceParametersExtraFields;
  private IAnalyticsManager externalManager;
  private String topazAppIdOverride;

  public AnalyticsOptions(List listeners) {

    listeners.getClass();
    // Stored as given; getListeners returns this same list.
    this.listeners = listeners;
    // Starts empty rather than null, so the getter returns a usable map before any setter runs.
    this.deviceParametersExtraFields = MapsKt.emptyMap();
  }

  /**
   * Bit 1 replaces the given list with an empty list; other bits are ignored.
   */
  public AnalyticsOptions(List list, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? CollectionsKt.emptyList() : list);
  }

  public AnalyticsOptions() {
    // Bit 1 is set, so the null list is never read.
    this(null, 1, null);
  }

  /**
   * Empty body; it only carries the opt-in marker for the extra-fields property.
   */
  @PlatformBindingApi
  public static void getDeviceParametersExtraFields$annotations() {
  }

  @PlatformBindingApi
  public static void getExternalManager$annotations() {
  }

  public final AnalyticsEventBlocklist getBlocklist() {
    return this.blocklist;
  }

  public final Map<String, String> getDeviceParametersExtraFields() {
    return this.deviceParametersExtraFields;
  }

  public final IAnalyticsManager getExternalManager() {
    return this.externalManager;
  }

  public final List getListeners() {
    return this.listeners;
  }

  public final String getTopazAppIdOverride() {
    return this.topazAppIdOverride;
  }

  /**
   * Null is accepted and clears any blocklist set before.
   */
  public final void setBlocklist(AnalyticsEventBlocklist analyticsEventBlocklist) {
    this.blocklist = analyticsEventBlocklist;
  }

  /**
   * Null throws, so this field is never null.
   */
  public final void setDeviceParametersExtraFields(Map stringStringMap) {
    stringStringMap.getClass();
    this.deviceParametersExtraFields = stringStringMap;
  }

  public final void setExternalManager(IAnalyticsManager analyticsManager) {
    this.externalManager = analyticsManager;
  }

  public final void setTopazAppIdOverride(String string) {
    this.topazAppIdOverride = string;
  }

}
