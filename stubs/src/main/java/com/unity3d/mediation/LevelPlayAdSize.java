// Stand-in for Unity LevelPlay (com.unity3d.ads-mediation:mediation-sdk, an AAR): the ad network is not rebuilt.
package com.unity3d.mediation;

public final class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize(320, 50, "BANNER");

    private LevelPlayAdSize(int width, int height, String description) {
    }
}
