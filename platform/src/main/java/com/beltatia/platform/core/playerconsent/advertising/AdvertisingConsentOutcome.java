package com.beltatia.platform.core.playerconsent.advertising;

import dorsavan.ads.CollectionWrappers;
import dorsavan.ads.EnumEntryList;

public enum AdvertisingConsentOutcome {

    Unknown,

    Granted,

    Denied,

    NotApplicable,

    Unavailable,

    Error,

    AlreadyInProgress;

    /**
     * Entries follow declaration order, so reordering constants changes ordinals and entry
     * positions.
     */
    private static final EnumEntryList $ENTRIES = CollectionWrappers.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
