package com.beltatia.platform.services.trackingtransparency;

/**
 * Supplies the advertising ID and the limit-ad-tracking flag that status resolution reads.
 */
public interface AdvertisingIdProvider {

    boolean readLimitAdTrackingEnabled();

    String readAdvertisingId();
}
