// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, an AAR): the ad network is not rebuilt.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    String getCreativeId();

    String getDspName();

    double getRevenue();

    String getRevenuePrecision();

    long getRequestLatencyMillis();

    MaxAdWaterfallInfo getWaterfall();

    AppLovinSdkUtils.Size getSize();
}
