package adsmanager.core.mediation.aps;

import dorsavan.ads.CollectionWrappers;
import dorsavan.ads.EnumEntries;

/** The APS ad formats. */
public enum ApsFormat {
    /**
     * These constants carry no string form, so name() and ordinal() are their only identifiers.
     */
    BANNER,
    LEADERBOARD,
    INTERSTITIAL,
    REWARDED_VIDEO,
    INSTREAM_VIDEO;

    private static final EnumEntries $ENTRIES = CollectionWrappers.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
