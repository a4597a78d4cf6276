// Stand-in for Unity LevelPlay (com.unity3d.ads-mediation:mediation-sdk, an AAR): the ad network is not rebuilt.
package com.unity3d.mediation.segment;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LevelPlaySegment {
    private boolean paying;
    private double iapTotal;
    private long userCreationDate;
    private String segmentName = "";
    private final Map<String, String> custom = new LinkedHashMap<>();

    public void setPaying(boolean paying) { this.paying = paying; }
    public boolean isPaying() { return paying; }
    public void setIapTotal(double iapTotal) { this.iapTotal = iapTotal; }
    public double getIapTotal() { return iapTotal; }
    public void setUserCreationDate(long date) { this.userCreationDate = date; }
    public void setSegmentName(String name) { this.segmentName = name; }
    public String getSegmentName() { return segmentName; }
    public void setCustom(String key, String value) { custom.put(key, value); }
    public Map<String, String> getCustom() { return custom; }
}
