package adsmanager.core.configuration;

import dorsavan.ads.CollectionWrappers;
import dorsavan.ads.EnumEntries;

public enum NetworkMatchMode {
    /**
     * EXACT compares only against the ad's display name. SUBSTRING also checks the raw network
     * token, case-insensitively.
     */
    EXACT,
    SUBSTRING;

    private static final EnumEntries $ENTRIES = CollectionWrappers.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
