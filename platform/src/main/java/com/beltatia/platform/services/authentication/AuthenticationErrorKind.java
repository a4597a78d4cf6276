/*
 * Lists the three kinds of authentication error, each paired with a fixed lowercase string that
 * getRawName returns.
 */
package com.beltatia.platform.services.authentication;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum AuthenticationErrorKind {
    CREATE("create"),
    AUTHENTICATE("authenticate"),
    SWITCH_ACCOUNT("switch");

    /**
     * Built once at class load from values(), so getEntries hands back this same list, in
     * declaration order, on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Lowercase raw form. SWITCH_ACCOUNT maps to "switch", not to its constant name.
     */
    private final String rawName;

    AuthenticationErrorKind(String rawName) { this.rawName = rawName; }

    public static EnumEntries getEntries() { return $ENTRIES; }

    public final String getRawName() { return rawName; }
}
