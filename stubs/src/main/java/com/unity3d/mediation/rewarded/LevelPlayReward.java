// Stand-in for Unity LevelPlay (com.unity3d.ads-mediation:mediation-sdk, an AAR): the ad network is not rebuilt.
package com.unity3d.mediation.rewarded;

public final class LevelPlayReward {
    public LevelPlayReward(String name, int amount) {
    }
}
