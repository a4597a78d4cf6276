/*
 * Links each external store to its display name, StoreType, checkout path and deep-link path, and
 * finds a store by name or by type. The static fromName and fromType methods pass the call on to
 * the Companion, which scans the entries in declaration order and returns the first match or null.
 */
package com.beltatia.platform.services.purchases.external;

import com.beltatia.platform.api.purchases.StoreType;

import java.util.Iterator;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import kotlin.text.StringsKt;


/**
 * Each store pairs a display name and StoreType with its checkout path and deep-link path.
 */
public enum ExternalStore {
    /**
     * Store names should stay distinct ignoring case, and store types distinct too, because each
     * lookup returns the first match in this order: STRIPE before AGHANIM.
     */
    STRIPE("Stripe", StoreType.STRIPE, "/v1/stripe/checkout/create", "/stripe/purchases/completed"),
    AGHANIM("Aghanim", StoreType.AGHANIM, "/v1/aghanim/checkout/create", "/aghanim/purchases/completed");

    public static final Companion Companion = new Companion(null);
    private final String checkoutPath;
    private final String deepLinkPath;
    private final String storeName;
    private final StoreType storeType;

    /**
     * Built once from values(), so every getEntries call gives the same list. Its iteration order
     * is the order in which the constants are declared.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    ExternalStore(String storeName, StoreType storeType, String checkoutPath, String deepLinkPath) {
        this.storeName = storeName;
        this.storeType = storeType;
        this.checkoutPath = checkoutPath;
        this.deepLinkPath = deepLinkPath;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getCheckoutPath() {
        return this.checkoutPath;
    }

    public final String getDeepLinkPath() {
        return this.deepLinkPath;
    }

    public final String getStoreName() {
        return this.storeName;
    }

    public final StoreType getStoreType() {
        return this.storeType;
    }

    public static ExternalStore fromName(String type) {
        return Companion.fromName(type);
    }

    public static ExternalStore fromType(StoreType type) {
        return Companion.fromType(type);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker defaultMarker) {
            this();
        }

        /**
         * Case-insensitive match on the store name, e.g. "stripe" gives STRIPE. Returns null when
         * nothing matches.
         */
        public final ExternalStore fromName(String type) {
            // A null type matches no entry, because every store name here is non-null. The loop
            // then ends and null is returned instead of an exception.
            for (Object entry : ExternalStore.getEntries()) {
                ExternalStore next = (ExternalStore) entry;
                if (StringsKt.equals(next.getStoreName(), type, true)) {
                    return next;
                }
            }
            return null;
        }

        /**
         * A null type throws NullPointerException. A type with no matching store gives null.
         */
        public final ExternalStore fromType(StoreType type) {
            type.getClass();
            Iterator it = ExternalStore.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    return null;
                }
                Object next = it.next();
                // Compared with ==, so only the same StoreType instance counts as a match.
                if (((ExternalStore) next).getStoreType() == type) {
                    return (ExternalStore) next;
                }
            }
        }
    }
}
