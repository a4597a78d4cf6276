/*
 * Tracks where an ad unit is in loading, from idle through queued, loading and retry waiting to
 * ready.
 */
package adsmanager.core.mediation;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum AdUnitLoadState {
    IDLE,
    QUEUED,
    LOADING,
    RETRY_WAIT,
    READY;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

    /**
     * Only QUEUED and LOADING count as pending; RETRY_WAIT does not.
     */
    public final boolean isLoadPending() {
        return this == QUEUED || this == LOADING;
    }
}
