/*
 * Checked exception for a failed geolocation fetch, with a required message and an optional cause.
 */
package com.beltatia.ageassurance;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Exception thrown when GeoLocation fetch fails.
 */
public final class GeoLocationException extends Exception {
    public GeoLocationException(String message, Throwable cause) {
        super(message, cause);
        // Runs after super, so a null message throws NullPointerException.
        message.getClass();
    }

    public GeoLocationException(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
        // If bit 2 of mask is set, the cause was left out and becomes null.
        this(message, (mask & 2) != 0 ? null : cause);
    }
}
