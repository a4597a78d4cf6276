/*
 * Names the platform environments, each paired with a lowercase string. It maps strings back to
 * constants, and any unmatched string falls back to DEVELOPMENT.
 */
package com.beltatia.ageassurance;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

/**
 * Environment configuration for platform services integration.
 */
public enum PlatformEnvironment {
    DEVELOPMENT("development"),
    STAGING("staging"),
    PRODUCTION("production");

    public static final Companion Companion = new Companion(null);
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    PlatformEnvironment(String value) {
        this.value = value;
    }

    /**
     * Static shortcut that hands the work to Companion.fromValue.
     */
    public static final PlatformEnvironment fromValue(String value) {
        return Companion.fromValue(value);
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Walks the entries in declaration order and compares each value with the input, ignoring
         * case. For example, "Production" gives PRODUCTION, while "prod" or an empty string
         * matches nothing and gives DEVELOPMENT. A null input throws NullPointerException at the
         * first step.
         */
        public final PlatformEnvironment fromValue(String value) {
            value.getClass();
            Iterator it = PlatformEnvironment.getEntries().iterator();
            Object found = null;
            while (true) {
                if (it.hasNext()) {
                    Object candidate = it.next();
                    if (StringsKt.equals(((PlatformEnvironment) candidate).getValue(), value, true)) {
                        found = candidate;
                        break;
                    }
                } else {
                    break;
                }
            }
            PlatformEnvironment environment = (PlatformEnvironment) found;
            return environment == null ? PlatformEnvironment.DEVELOPMENT : environment;
        }
    }
}
