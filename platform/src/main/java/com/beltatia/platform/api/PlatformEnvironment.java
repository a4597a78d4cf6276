package com.beltatia.platform.api;

import com.facebook.c0;

import dorsavan.ads.CollectionWrappers;
import dorsavan.ads.EnumEntries;

public enum PlatformEnvironment {
    DEVELOPMENT,
    STAGING,
    PRODUCTION;

    private static final EnumEntries entries = CollectionWrappers.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

    /**
     * Each constant needs its own case; an added constant without one falls to the default and
     * returns null.
     */
    public final String toLowercaseString() {
        switch (this) {
            case DEVELOPMENT:
                return "development";
            case STAGING:
                return "staging";
            case PRODUCTION:
                return "production";
            default:
                c0.h();
                return null;
        }
    }
}
