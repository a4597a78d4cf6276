/*
 * Names the three platform environments and gives each one a fixed lowercase spelling through
 * toLowercaseString.
 */
package com.beltatia.platform.api;


import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum PlatformEnvironment {
    DEVELOPMENT,
    STAGING,
    PRODUCTION;

    /**
     * Built once from values() when the class loads and returned by getEntries in declaration
     * order.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String toLowercaseString() {
        switch (this) {
            case DEVELOPMENT:
                return "development";
            case STAGING:
                return "staging";
            case PRODUCTION:
                return "production";
            // Unreachable for the three declared constants, since each has its own case.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
