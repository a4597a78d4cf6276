package com.beltatia.platform.services.authentication;

import com.beltatia.platform.api.PlatformBindingApi;

import dorsavan.ads.CollectionWrappers;
import dorsavan.ads.EnumEntryList;

@PlatformBindingApi
public enum AuthenticationStatus {
    /**
     * Raw values are stored per constant, so reordering the constants keeps 0, 1 and 2, while
     * editing a number changes the raw value.
     */
    UNAUTHENTICATED(0),
    AUTHENTICATING(1),
    AUTHENTICATED(2);

    private static final EnumEntryList $ENTRIES = CollectionWrappers.entriesOf(values());
    private final int rawValue;

    AuthenticationStatus(int rawValue) { this.rawValue = rawValue; }

    public static EnumEntryList getEntries() { return $ENTRIES; }

    public final int getRawValue() { return rawValue; }
}
