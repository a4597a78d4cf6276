/*
 * Enumerates telemetry drop reasons: series cap, rejected tag, full or expired spool, and
 * permanent flush failure. getEntries lists them in declaration order.
 */
package adsmanager.core.telemetry;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TelemetryDropReason {
    SERIES_CAP,
    TAG_REJECTED,
    SPOOL_FULL,
    SPOOL_EXPIRED,
    FLUSH_FAILED_PERMANENTLY;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
