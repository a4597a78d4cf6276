/*
 * Names the two product kinds. Companion.mapType turns a store type string into one of them:
 * exactly "subs" gives SUBSCRIPTION, and any other string, including "SUBS", gives IN_APP.
 */
package com.beltatia.platform.services.purchases;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;


public enum ProductType {
    IN_APP,
    SUBSCRIPTION;

    /**
     * The entries are built once from values() and shared through getEntries.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(ProductType.values());

    public static final Companion Companion = new Companion(null);

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public static final class Companion {


        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final ProductType mapType(String type) {
            type.getClass();
            return type.equals("subs") ? ProductType.SUBSCRIPTION : ProductType.IN_APP;
        }
    }
}
