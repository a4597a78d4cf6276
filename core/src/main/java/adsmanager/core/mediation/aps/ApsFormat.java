/*
 * Lists the five APS ad formats, which carry no extra data; getEntries exposes them as a list
 * built once from values().
 */
package adsmanager.core.mediation.aps;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** The APS ad formats. */
public enum ApsFormat {
    BANNER,
    LEADERBOARD,
    INTERSTITIAL,
    REWARDED_VIDEO,
    INSTREAM_VIDEO;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
