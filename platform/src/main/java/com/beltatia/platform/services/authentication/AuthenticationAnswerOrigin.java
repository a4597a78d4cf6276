package com.beltatia.platform.services.authentication;

import com.beltatia.platform.api.PlatformBindingApi;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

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
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() { return $ENTRIES; }
}
