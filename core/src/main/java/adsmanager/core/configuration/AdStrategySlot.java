package adsmanager.core.configuration;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Slot in an ad strategy where a network block can be applied.
 */
public enum AdStrategySlot {
    /**
     * Tokens are matched case-insensitively against blocklist terms. Their lower-cased forms are
     * what the config warning lists as supported.
     */
    SWAP("swap"),
    BACK_TO_BACK("backToBack");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String token;

    AdStrategySlot(String token) {
        this.token = token;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public String getToken() { return token; }
}
