// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, an AAR): the ad network is not rebuilt.
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    String getName();

    String getTestName();

    long getLatencyMillis();

    List<MaxNetworkResponseInfo> getNetworkResponses();
}
