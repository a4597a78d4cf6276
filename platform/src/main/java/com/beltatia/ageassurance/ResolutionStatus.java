/*
 * Lists four resolution states with integer values from -1 to 2. This enum has no lookup from an
 * integer back to a constant.
 */
package com.beltatia.ageassurance;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ResolutionStatus {
    UNKNOWN(-1),
    PENDING(0),
    RESOLVED(1),
    FAILED(2);

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int value;

    private ResolutionStatus(int value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }
}
