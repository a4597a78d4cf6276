package adsmanager.core.internal;

import dorsavan.ads.EnumEntries;
import dorsavan.ads.EnumEntriesFactory;

/**
 * Result of a caching attempt.
 */
public enum CacheResult {
    FAIL,
    SUCCESS;

    /**
     * Built once from values(), so getEntries always returns this instance.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesFactory.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
