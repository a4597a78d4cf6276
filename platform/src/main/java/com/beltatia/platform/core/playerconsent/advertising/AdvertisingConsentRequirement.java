package com.beltatia.platform.core.playerconsent.advertising;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Whether the consent service requires consent from this user.
 */
public enum AdvertisingConsentRequirement {
    /**
     * The consent info has not been fetched, or carried no usable requirement.
     */
    Unknown,
    /**
     * Consent is required for this user.
     */
    Required,
    /**
     * Consent is not required for this user.
     */
    NotRequired,
    /**
     * Consent has already been obtained.
     */
    Obtained;

    /**
     * The UMP provider maps status 1 to NotRequired, 2 to Required, 3 to Obtained and anything
     * else to Unknown.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
