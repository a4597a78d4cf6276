/*
 * Fluent setup for a PurchasesStoreManager: each with* call writes into the held
 * PurchasesStoreSettings and returns this, and build passes those settings to
 * PurchasesManagerFactory, so every with* call must come before build to take effect.
 */
package com.beltatia.platform.services.purchases.legacy;

import com.beltatia.platform.services.purchases.PayloadBuilder;
import com.beltatia.platform.services.purchases.PurchasesStoreType;

import java.util.Set;

public final class PurchasesManagerBuilder {
    /**
     * Changed in place by every with* call, so the object the caller passed in sees the same
     * changes.
     */
    private final PurchasesStoreSettings purchasesStoreSettings;

    public PurchasesManagerBuilder(PurchasesStoreSettings purchasesStoreSettings) {
        this.purchasesStoreSettings = purchasesStoreSettings;
    }

    public final PurchasesStoreManager build() {
        // Each call creates a new store from the current settings; the type stays GOOGLE unless
        // withFlexion ran.
        return new PurchasesStoreManager(PurchasesManagerFactory.createStoreManager(this.purchasesStoreSettings));
    }

    public final PurchasesManagerBuilder withConsumables(Set<String> consumables) {
        // Passing null stores null, and getConsumables later reads that back as an empty set.
        this.purchasesStoreSettings.putProperty("consumablesKey", consumables);
        return this;
    }

    public final PurchasesManagerBuilder withCustomPlayerId(CustomPlayerIdProvider customPlayerIdProvider) {
        this.purchasesStoreSettings.putProperty("customPlayerIdProvider", customPlayerIdProvider);
        return this;
    }

    public final PurchasesManagerBuilder withEnabledServices(Set<String> enabledServices) {
        this.purchasesStoreSettings.setEnabledServices$platform_release(enabledServices);
        return this;
    }

    /**
     * withGoogle and withFlexion overwrite the same field, so whichever runs last decides the
     * store type.
     */
    public final PurchasesManagerBuilder withFlexion() {
        this.purchasesStoreSettings.setType$platform_release(PurchasesStoreType.FLEXION);
        return this;
    }

    public final PurchasesManagerBuilder withGoogle() {
        this.purchasesStoreSettings.setType$platform_release(PurchasesStoreType.GOOGLE);
        return this;
    }

    public final PurchasesManagerBuilder withPayloadBuilder(PayloadBuilder payloadBuilder) {
        this.purchasesStoreSettings.setPayloadBuilder$platform_release(payloadBuilder);
        return this;
    }

    public final PurchasesManagerBuilder withProducts(Set<String> products) {
        this.purchasesStoreSettings.putProperty("productsKey", products);
        return this;
    }
}
