// Stand-in for Unity LevelPlay (com.unity3d.ads-mediation:mediation-sdk, an AAR): the ad network is not rebuilt.
package com.unity3d.mediation.segment;

public final class LevelPlaySegment {
    private String segmentName = "";

    public void setPaying(boolean paying) { }
    public void setIapTotal(double iapTotal) { }
    public void setUserCreationDate(long date) { }
    public void setSegmentName(String name) { this.segmentName = name; }
    public String getSegmentName() { return segmentName; }
    public void setCustom(String key, String value) { }
}
