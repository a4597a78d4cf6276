/*
 * Two-valued enum that also exposes its constants as an EnumEntries list built once at class
 * initialization.
 */
package adsmanager.core.internal;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Result of a caching attempt.
 */
public enum CacheResult {
    FAIL,
    SUCCESS;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
