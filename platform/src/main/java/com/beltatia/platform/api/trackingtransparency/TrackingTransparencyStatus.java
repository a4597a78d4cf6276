package com.beltatia.platform.api.trackingtransparency;

import com.beltatia.platform.api.PlatformBindingApi;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Every status has a fixed wire value, so reordering the constants does not change what is sent;
 * keep the numbers stable.
 */
public enum TrackingTransparencyStatus {
    /**
     * Status unknown as of yet.
     */
    PENDING(0),

    /**
     * Tracking is allowed.
     */
    GRANTED(1),

    /**
     * Tracking is not allowed.
     */
    DENIED(2);

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Set explicitly rather than taken from ordinal(), so the value survives reordering of the
     * constants.
     */
    private final int wireValue;

    private TrackingTransparencyStatus(int value) {
        this.wireValue = value;
    }

    /**
     * A stable integer representation to send across the wire
     */
    @PlatformBindingApi
    public final int getWireValue() {
        return this.wireValue;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
