/*
 * Four banner size constants, with an entries list built once from values() when the class loads.
 */
package adsmanager.core.api;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BannerSize {
    BANNER, LARGE, MEDIUM_RECTANGLE, SMART;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
