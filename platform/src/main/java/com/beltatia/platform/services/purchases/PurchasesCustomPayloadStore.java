/*
 * Payload builder that keeps one string map per sku plus a fallback map under DEFAULT_KEY. A
 * payload request gets the sku's own map, or the default when the sku has none. setForPurchase
 * merges the default, the caller's payload and the product and offer ids into a new map for the
 * sku, and clearForPurchase removes it once the purchase is done. Every method is synchronized on
 * the instance, so the map is only read or written under that lock.
 */
package com.beltatia.platform.services.purchases;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.MapsKt;


public final class PurchasesCustomPayloadStore extends PayloadBuilder {
    public static final String DEFAULT_KEY = "default";

    public static final String OFFER_ID_KEY = "__wildlife_platform_offerid";

    public static final String PRODUCT_ID_KEY = "__wildlife_platform_productid";

    public static final Companion Companion = new Companion(null);

    /**
     * Keeps insertion order. A sku equal to DEFAULT_KEY shares the slot of the default payload.
     */
    private final Map<String, Map<String, String>> bySku = new LinkedHashMap();

    public final synchronized void clearForPurchase(String sku) {
        sku.getClass();
        this.bySku.remove(sku);
    }

    @Override
    public synchronized Map<String, String> onPayloadRequested(String sku) {
        Map<String, String> map;
        sku.getClass();
        // Returns null when neither the sku nor the default has a map.
        map = this.bySku.get(sku);
        if (map == null) {
            map = this.bySku.get(DEFAULT_KEY);
        }
        return map;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to it show through.
     */
    public final synchronized void setDefault(Map<String, String> payload) {
        payload.getClass();
        this.bySku.put(DEFAULT_KEY, payload);
    }

    // Starts from the default payload and adds the product and offer ids unless the payload already has them.
    public final synchronized void setForPurchase(String sku, String productId, String offerId, Map<String, String> payload) {
        Map map;
        sku.getClass();
        payload.getClass();
        map = this.bySku.get(DEFAULT_KEY);
        if (map == null) {
            map = MapsKt.emptyMap();
        }
        // Works on a copy, so the stored default map is never changed here.
        Map m = new LinkedHashMap(map);
        m.putAll(payload);
        // Example: default {a=1}, payload {a=2}, productId "p" and offerId "" give {a=2,
        // PRODUCT_ID_KEY=p}. No offer id is added because it is empty.
        if (!m.containsKey(PRODUCT_ID_KEY) && productId != null && productId.length() != 0) {
            m.put(PRODUCT_ID_KEY, productId);
        }
        if (!m.containsKey(OFFER_ID_KEY) && offerId != null && offerId.length() != 0) {
            m.put(OFFER_ID_KEY, offerId);
        }
        this.bySku.put(sku, m);
    }

    public final synchronized void setForSku(String sku, Map<String, String> payload) {
        sku.getClass();
        payload.getClass();
        this.bySku.put(sku, payload);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
