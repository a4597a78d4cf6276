/*
 * Holds the user's age verification status and turns raw integers into it. Companion.fromInt maps
 * input codes that differ from each constant's own value field.
 */
package com.beltatia.ageassurance;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Enum representing the user's age verification status as determined by the Play Age Signals API.
 */
public enum AgeVerificationStatus {
    UNKNOWN(-1),
    VERIFIED(0),
    SUPERVISED(1),
    DECLARED(2);

    public static final Companion Companion = new Companion(null);
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int value;

    private AgeVerificationStatus(int value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null input gives UNKNOWN. Inputs 1, 2 and 3 all give SUPERVISED, 5 gives DECLARED, and
         * 4 or any other number gives UNKNOWN. Since DECLARED holds value 2 but fromInt(2) returns
         * SUPERVISED, fromInt(status.getValue()) does not always return status.
         */
        public final AgeVerificationStatus fromInt(Integer value) {
            if (value == null) {
                return AgeVerificationStatus.UNKNOWN;
            }
            switch (value.intValue()) {
                case 0:
                    return AgeVerificationStatus.VERIFIED;
                case 1:
                    return AgeVerificationStatus.SUPERVISED;
                case 2:
                    return AgeVerificationStatus.SUPERVISED;
                case 3:
                    return AgeVerificationStatus.SUPERVISED;
                case 4:
                    return AgeVerificationStatus.UNKNOWN;
                case 5:
                    return AgeVerificationStatus.DECLARED;
                default:
                    return AgeVerificationStatus.UNKNOWN;
            }
        }
    }
}
