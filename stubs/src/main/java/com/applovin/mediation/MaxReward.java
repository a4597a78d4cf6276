// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, an AAR): the ad network is not rebuilt.
package com.applovin.mediation;

public interface MaxReward {
}
