/*
 * Failure kinds with the single constant ALREADY_INITIALIZED; ENTRIES wraps values() as Kotlin
 * EnumEntries once, in the static initializer.
 */
package com.beltatia.platform.services.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AnalyticsFailure {
    ALREADY_INITIALIZED;

    private static final EnumEntries ENTRIES;

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    static {
        ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
