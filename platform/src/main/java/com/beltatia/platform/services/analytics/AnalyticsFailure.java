package com.beltatia.platform.services.analytics;

import dorsavan.ads.CollectionWrappers;
import dorsavan.ads.EnumEntryList;

public enum AnalyticsFailure {
    ALREADY_INITIALIZED;

    /**
     * Built once from values(), so getEntries returns the same list on every call.
     */
    private static final EnumEntryList ENTRIES;

    public static EnumEntryList getEntries() {
        return ENTRIES;
    }

    static {
        ENTRIES = CollectionWrappers.enumEntries(values());
    }
}
