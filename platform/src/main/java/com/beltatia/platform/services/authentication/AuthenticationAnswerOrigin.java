package com.beltatia.platform.services.authentication;

import com.beltatia.platform.api.PlatformBindingApi;

import dorsavan.ads.CollectionWrappers;
import dorsavan.ads.EnumEntryList;

/* Where an authentication answer came from. */
@PlatformBindingApi
public enum AuthenticationAnswerOrigin {
    /* Answered locally. */
    LOCAL,
    /* Answered by a request. */
    FROM_REQUEST;

    /**
     * Built once from values(), so every call returns the same list in declaration order.
     */
    private static final EnumEntryList $ENTRIES = CollectionWrappers.entriesOf(values());

    public static EnumEntryList getEntries() { return $ENTRIES; }
}
