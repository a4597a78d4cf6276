package com.beltatia.platform.core.playerconsent.advertising;

import dorsavan.ads.CollectionWrappers;
import dorsavan.ads.EnumEntryList;

public enum AdvertisingConsentProviderErrorCode {

    /**
     * An operation was called in a state that does not allow it (eg showForm with no loaded form).
     */
    InvalidOperation,

    /**
     * Timeout, Network, Internal and InvalidOperation come from UMP form error codes; the UMP
     * provider never produces Unavailable or NoPresenter.
     */
    Timeout,

    Network,

    Internal,

    Unavailable,

    NoPresenter,

    /**
     * Any other provider error not classified above.
     */
    Unknown;

    private static final EnumEntryList $ENTRIES = CollectionWrappers.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
