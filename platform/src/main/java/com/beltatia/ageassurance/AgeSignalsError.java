/*
 * Turns the numeric error codes of the Play Age Signals API into named constants, each with a
 * description and a flag saying whether a retry may help. Companion.fromCode looks up a constant
 * by its code, and isAvailabilityError groups the constants that stand for a missing or outdated
 * store, services or SDK, or for an app not installed through Google Play.
 */
package com.beltatia.ageassurance;

import kotlin.collections.ArraysKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Enum representing error codes from the Play Age Signals API.
 */
public enum AgeSignalsError {
    /**
     * The eight constants from -1 to -8 are marked retryable; APP_NOT_OWNED, SDK_VERSION_OUTDATED,
     * INTERNAL_ERROR and UNKNOWN_ERROR are not.
     */
    API_NOT_AVAILABLE(-1, "The Play Age Signals API is not available. The Play Store app version installed on the device might be old.", true),
    PLAY_STORE_NOT_FOUND(-2, "No Play Store app is found on the device.", true),
    NETWORK_ERROR(-3, "No available network is found.", true),
    PLAY_SERVICES_NOT_FOUND(-4, "Play Services is not available or its version is too old.", true),
    CANNOT_BIND_TO_SERVICE(-5, "Binding to the service in the Play Store has failed.", true),
    PLAY_STORE_VERSION_OUTDATED(-6, "The Play Store app needs to be updated.", true),
    PLAY_SERVICES_VERSION_OUTDATED(-7, "Play Services needs to be updated.", true),
    CLIENT_TRANSIENT_ERROR(-8, "There was a transient error in the client device.", true),
    /**
     * Not retryable, yet isAvailabilityError counts it, so the retryable and availability groups
     * only partly overlap.
     */
    APP_NOT_OWNED(-9, "The app was not installed by Google Play.", false),
    SDK_VERSION_OUTDATED(-10, "The Play Age Signals SDK version is no longer supported.", false),
    INTERNAL_ERROR(-100, "Unknown internal error.", false),
    UNKNOWN_ERROR(0, "Unknown error occurred.", false);

    public static final Companion Companion = new Companion(null);
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int code;
    private final String description;
    private final boolean isRetryable;

    private AgeSignalsError(int code, String description, boolean isRetryable) {
        this.code = code;
        this.description = description;
        this.isRetryable = isRetryable;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getDescription() {
        return this.description;
    }

    public final boolean isRetryable() {
        return this.isRetryable;
    }

    /**
     * Builds the list anew on each call. NETWORK_ERROR, CANNOT_BIND_TO_SERVICE,
     * CLIENT_TRANSIENT_ERROR, INTERNAL_ERROR and UNKNOWN_ERROR return false.
     */
    public final boolean isAvailabilityError() {
        return ArraysKt.asList(new AgeSignalsError[]{API_NOT_AVAILABLE, PLAY_STORE_NOT_FOUND, PLAY_SERVICES_NOT_FOUND, PLAY_STORE_VERSION_OUTDATED, PLAY_SERVICES_VERSION_OUTDATED, APP_NOT_OWNED, SDK_VERSION_OUTDATED}).contains(this);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Scans values() in declaration order and returns the first constant with a matching code.
         * The codes are distinct, so at most one can match. For example, fromCode(-3) gives
         * NETWORK_ERROR, while fromCode(-42) falls through to UNKNOWN_ERROR, the same result as
         * fromCode(0).
         */
        public final AgeSignalsError fromCode(int code) {
            Object found;
            AgeSignalsError[] errors = AgeSignalsError.values();
            int i = 0;
            int length = errors.length;
            while (true) {
                if (i < length) {
                    Object candidate = errors[i];
                    i++;
                    if (((AgeSignalsError) candidate).getCode() == code) {
                        found = candidate;
                        break;
                    }
                } else {
                    found = null;
                    break;
                }
            }
            AgeSignalsError entry = (AgeSignalsError) found;
            return entry == null ? AgeSignalsError.UNKNOWN_ERROR : entry;
        }
    }
}
