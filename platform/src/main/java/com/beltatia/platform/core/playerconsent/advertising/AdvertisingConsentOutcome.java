/*
 * Declares the seven possible results of an advertising consent flow, with getEntries exposing
 * them as a cached EnumEntries list.
 */
package com.beltatia.platform.core.playerconsent.advertising;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum AdvertisingConsentOutcome {

    Unknown,

    Granted,

    Denied,

    NotApplicable,

    Unavailable,

    Error,

    AlreadyInProgress;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
