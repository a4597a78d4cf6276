// Stand-in for Unity LevelPlay (com.unity3d.ads-mediation:mediation-sdk, an AAR): the ad network is not rebuilt.
package com.unity3d.mediation;

public final class LevelPlayConfiguration {
}
