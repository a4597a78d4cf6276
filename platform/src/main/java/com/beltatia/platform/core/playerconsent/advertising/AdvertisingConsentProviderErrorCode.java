package com.beltatia.platform.core.playerconsent.advertising;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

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

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
