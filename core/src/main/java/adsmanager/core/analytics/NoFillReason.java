/*
 * Lists why no ad could be served. Each constant carries the lowercase snake_case string returned
 * by getValue, and getEntries exposes the constants in declaration order.
 */
package adsmanager.core.analytics;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum NoFillReason {
    NOT_INITIALIZED("not_initialized"),
    NO_CACHED_AD("no_cached_ad");

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    private final String value;

    NoFillReason(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public String getValue() {
        return value;
    }
}
