/*
 * Selects how AdNetworkBlockMatcher compares blocklist terms: SUBSTRING gets substring matching,
 * and any other value gets exact matching.
 */
package adsmanager.core.configuration;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum NetworkMatchMode {
    EXACT,
    SUBSTRING;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
