/*
 * Singleton that cannot be instantiated elsewhere, holding the SDK version string as a constant.
 */
package adsmanager.core.api;

public final class WildAdsSDKInfo {

    public static final WildAdsSDKInfo INSTANCE = new WildAdsSDKInfo();

    public static final String VERSION = "1.16.0";

    private WildAdsSDKInfo() {
    }
}
