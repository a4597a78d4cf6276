/*
 * Holds shared deprecation message texts as compile-time string constants.
 */
package adsmanager.core.api;

public final class IWildlifeAdsManagerKt {

    public static final String PER_AD_UNIT_API_DEPRECATION = "Per-ad-unit APIs are being retired; the SDK manages the ad-unit waterfall itself. Use the ad-type API (checkRewardedAdFill) instead.";

    /**
     * Beyond the retirement notice, this text warns that reading the list has side effects: it
     * reports a cache miss and triggers a load.
     */
    public static final String PRIORITIZED_ADS_DEPRECATION = "Per-ad-unit APIs are being retired; the SDK already picks the highest-revenue ready ad unit when you show. Reading this list also reports a cache-miss and asks the cache to load, so polling it perturbs the load sequence. Use checkRewardedAdFill for readiness instead.";
}
