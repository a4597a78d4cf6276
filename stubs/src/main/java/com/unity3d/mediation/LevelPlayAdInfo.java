// Stand-in for Unity LevelPlay (com.unity3d.ads-mediation:mediation-sdk, an AAR): the ad network is not rebuilt.
package com.unity3d.mediation;

/**
 * Country, network, instance, precision, AB group and encrypted CPM are fixed here, and the
 * auction id and unit name repeat the ad id and unit id, unlike LevelPlay's values per served ad.
 */
public final class LevelPlayAdInfo {
    private final String adId;
    private final String adUnitId;
    private final String adFormat;
    private final double revenue;
    private final String creativeId;

    public LevelPlayAdInfo(String adId, String adUnitId, String adFormat, double revenue, String creativeId) {
        this.adId = adId;
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.revenue = revenue;
        this.creativeId = creativeId;
    }

    public String getAdId() { return adId; }
    public String getAdUnitId() { return adUnitId; }
    public String getAdUnitName() { return adUnitId; }
    public String getAdFormat() { return adFormat; }
    public String getAuctionId() { return adId; }
    public String getCountry() { return "US"; }
    public String getAb() { return "A"; }
    public String getSegmentName() { return LevelPlay.getSegment() == null ? "" : LevelPlay.getSegment().getSegmentName(); }
    public String getAdNetwork() { return "ironsource"; }
    public String getInstanceName() { return "Bidding"; }
    public String getInstanceId() { return "0"; }
    public double getRevenue() { return revenue; }
    public String getPrecision() { return "BID"; }
    public String getEncryptedCPM() { return ""; }
    public String getCreativeId() { return creativeId; }
}
