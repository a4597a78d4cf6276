/*
 * Mutable set of options read by the store factory: a fixed context, analytics manager and device
 * id, plus a listener, store type, enabled services, payload builder and a string-keyed property
 * map. Products, consumables, the custom player id provider and a public key are kept in the map.
 * Products and consumables are read back with a type check, so a missing or wrongly typed entry
 * falls back to an empty set. The defaults are GOOGLE, no enabled services and the empty payload
 * builder.
 */
package com.beltatia.platform.services.purchases.legacy;

import android.content.Context;

import com.beltatia.platform.services.analytics.IAnalyticsManager;
import com.beltatia.platform.services.purchases.PayloadBuilder;
import com.beltatia.platform.services.purchases.PurchasesStoreType;

import java.util.HashMap;
import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.SetsKt;


public final class PurchasesStoreSettings {
    private final IAnalyticsManager analyticsManager;
    private final Context context;
    private final String deviceId;
    private Set<String> enabledServices;
    private PayloadBuilder payloadBuilder;
    /**
     * Holds entries under the keys declared at the end of the class; the builder writes them and
     * the factory reads them.
     */
    private final HashMap<String, Object> properties;
    private PurchasesListener purchasesListener;
    private PurchasesStoreType type;

    public PurchasesStoreSettings(Context context, IAnalyticsManager analyticsManager, PurchasesListener purchasesListener, String deviceId) {
        this.context = context;
        this.analyticsManager = analyticsManager;
        this.purchasesListener = purchasesListener;
        this.deviceId = deviceId;
        this.properties = new HashMap<>();
        this.type = PurchasesStoreType.GOOGLE;
        this.enabledServices = SetsKt.emptySet();
        this.payloadBuilder = PayloadBuilder.Companion.getEMPTY();
    }

    public final IAnalyticsManager getAnalyticsManager() {
        return this.analyticsManager;
    }

    /**
     * Returns an empty set when the key is absent, holds null or holds something other than a Set;
     * element types are not checked, so a Set of other objects passes through.
     */
    public final Set<String> getConsumables() {
        Object obj = this.properties.get("consumablesKey");
        if (!(obj instanceof Set)) {
            obj = null;
        }
        Set<String> set = (Set) obj;
        return set == null ? SetsKt.emptySet() : set;
    }

    public final Context getContext() {
        return this.context;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final Set<String> getEnabledServices$platform_release() {
        return this.enabledServices;
    }

    public final PayloadBuilder getPayloadBuilder$platform_release() {
        return this.payloadBuilder;
    }

    /**
     * Same fallback as getConsumables: for example, a List stored under the key yields an empty
     * set.
     */
    public final Set<String> getProducts() {
        Object obj = this.properties.get("productsKey");
        if (!(obj instanceof Set)) {
            obj = null;
        }
        Set<String> set = (Set) obj;
        return set == null ? SetsKt.emptySet() : set;
    }

    public final Object getProperty(String key) {
        return this.properties.get(key);
    }

    /**
     * Unlike the set getters, this casts directly, so a non-String value throws
     * ClassCastException, while an absent key returns null.
     */
    public final String getPublicKey() {
        return (String) this.properties.get("publicKey");
    }

    public final PurchasesListener getPurchasesListener() {
        return this.purchasesListener;
    }

    public final PurchasesStoreType getType$platform_release() {
        return this.type;
    }

    /**
     * A second put under the same key replaces the earlier value.
     */
    public final void putProperty(String key, Object value) {
        this.properties.put(key, value);
    }

    public final void setEnabledServices$platform_release(Set<String> enabledServices) {
        this.enabledServices = enabledServices;
    }

    public final void setPayloadBuilder$platform_release(PayloadBuilder payloadBuilder) {
        this.payloadBuilder = payloadBuilder;
    }

    public final void setPurchasesListener(PurchasesListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public final void setType$platform_release(PurchasesStoreType type) {
        this.type = type;
    }


    /**
     * Constants
     */
    
    public static final Companion Companion = new Companion(null);

    /**
     * These keys match the literals that the builder and factory use.
     */
    public static final String CONSUMABLES_KEY = "consumablesKey";

    public static final String CUSTOM_PLAYER_ID_PROVIDER = "customPlayerIdProvider";

    public static final String PRODUCTS_KEY = "productsKey";

    public static final String PUBLIC_KEY = "publicKey";

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
