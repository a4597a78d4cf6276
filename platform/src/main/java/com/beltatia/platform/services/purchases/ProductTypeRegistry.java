/*
 * Maps skus to integer type codes in insertion order: 0 consumable, 1 non-consumable, 2
 * subscription. replaceAll swaps the whole mapping and putAll adds or overwrites entries. The
 * readers derive the sku set, the consumable set and a per-sku type from the current map.
 */
package com.beltatia.platform.services.purchases;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class ProductTypeRegistry {
    public static final int NON_CONSUMABLE_IN_APP_PURCHASE = 1;
    public static final int SUBSCRIPTION = 2;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {

        }
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public static final int CONSUMABLE_IN_APP_PURCHASE = 0;
    public static final int UNKNOWN = -1;
    private final Map<String, Integer> types = new LinkedHashMap<>();

    public final void replaceAll(Map<String, Integer> newTypes) {
        newTypes.getClass();
        this.types.clear();
        this.types.putAll(newTypes);
    }

    public final void putAll(Map<String, Integer> more) {
        more.getClass();
        this.types.putAll(more);
    }

    public final Set<String> getSkus() {
        // This is the map's live key view, so later replaceAll or putAll calls show through it.
        return this.types.keySet();
    }

    public final Set<String> getConsumables() {
        Map<String, Integer> allTypes = this.types;
        LinkedHashMap<String, Integer> consumables = new LinkedHashMap<>();
        Iterator<Map.Entry<String, Integer>> iterator = allTypes.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            // Only code 0 counts as consumable. With {"gems":0, "vip":2} the result is {"gems"}.
            if (entry.getValue() == CONSUMABLE_IN_APP_PURCHASE) {
                consumables.put(entry.getKey(), entry.getValue());
            }
        }

        // The key set of a fresh map is returned, so it does not follow later registry changes.
        return consumables.keySet();
    }

    public final int typeOf(String sku) {
        sku.getClass();
        // With {"gems":0} registered, typeOf("coins") gives -1.
        Integer type = this.types.get(sku);
        // UNKNOWN is returned for any sku not registered.
        return type != null ? type : UNKNOWN;
    }
}
