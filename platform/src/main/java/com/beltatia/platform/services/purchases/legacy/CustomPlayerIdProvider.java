/*
 * Supplies an optional custom player id: the base method returns null, EMPTY is a shared default
 * instance, and subclasses override onCustomPlayerIdRequested to return a real id.
 */
package com.beltatia.platform.services.purchases.legacy;
import kotlin.jvm.internal.DefaultConstructorMarker;


public class CustomPlayerIdProvider {

    public String onCustomPlayerIdRequested() {
        return null;
    }

    /**
     * Constants
     */
    public static final Companion Companion = new Companion(null);

    public static final CustomPlayerIdProvider EMPTY = new CustomPlayerIdProvider();

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
