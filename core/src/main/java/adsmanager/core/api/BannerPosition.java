/*
 * Six fixed banner placement constants, with an entries list built once from values() when the
 * class loads.
 */
package adsmanager.core.api;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BannerPosition {
    TOP, BOTTOM, RIGHT, LEFT, TOP_RIGHT, TOP_LEFT;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
