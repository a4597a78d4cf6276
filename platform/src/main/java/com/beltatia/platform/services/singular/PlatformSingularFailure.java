/*
 * Lists failure reasons for the Singular service, currently only ALREADY_INITIALIZED; getEntries
 * returns a list built once from values().
 */
package com.beltatia.platform.services.singular;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlatformSingularFailure {
    ALREADY_INITIALIZED;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    private PlatformSingularFailure() {
    }
}
