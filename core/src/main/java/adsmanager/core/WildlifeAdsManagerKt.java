/*
 * Private constants only: two millisecond limits, 60000 and 250 (a 240-to-one ratio), and two
 * fixed strings.
 */
package adsmanager.core;

public final class WildlifeAdsManagerKt {
  private static final long SHOW_WAIT_MAX_MS = 60000L;

  private static final long SHOW_WAIT_POLL_MS = 250L;

  private static final String GLOBAL_BANNER_PLACEMENT = "global-banner";

  private static final String UNKNOWN_OPPORTUNITY_FAILURE_REASON = "unknown";
}
