/*
 * Elapsed wall-clock milliseconds since the timestamp: now 5000, timestamp 3200 gives 1800.
 */
package adsmanager.core.analytics;

public final class BannerViewOpportunityKt {
  public static final long millisecondsSinceStart(BannerViewOpportunity opportunity) {
    return System.currentTimeMillis() - opportunity.getTimestamp();
  }
}
