/*
 * Collects purchase settings through chained with-methods, then wires one PurchasesImpl to a store
 * for the chosen store type in build. Each with-method writes into the shared
 * PurchasesStoreSettings and returns the builder, so they must all run before build reads those
 * settings. build creates the analytics and replaces the settings' listener with a StoreReports
 * instance. It then fills the product type registry, asks PurchasesManagerFactory for the store
 * and constructs PurchasesImpl last. StoreReports exists before the store and PurchasesImpl, so
 * its callbacks reach them through shared boxes filled afterwards.
 */
package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.api.networking.Networking;
import com.beltatia.platform.services.purchases.analytics.PurchasesAnalytics;
import com.beltatia.platform.services.purchases.external.ExternalPurchases;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import kotlin.jvm.internal.Lambda;
import com.google.gson.Gson;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function0;


public final class PurchasesManagerBuilder {

    private final PurchasesStoreSettings purchasesStoreSettings;

    public PurchasesManagerBuilder(PurchasesStoreSettings purchasesStoreSettings) {
        purchasesStoreSettings.getClass();
        this.purchasesStoreSettings = purchasesStoreSettings;
    }

    public final PurchasesImpl build() {
        // StoreReports and PurchasesImpl share this products cache.
        PurchasesProductsCache create = PurchasesProductsCache.Companion.create(this.purchasesStoreSettings.getContext());
        PurchasesAnalytics purchasesAnalytics = new PurchasesAnalytics(Objects.requireNonNull(this.purchasesStoreSettings.getContext().getSharedPreferences("com.topfreegames.billing", 0)), this.purchasesStoreSettings.getAnalyticsManager(), new Gson());
        // Setting analytics on the settings before the store is created makes the factory reuse
        // this instance instead of building its own.
        this.purchasesStoreSettings.setAnalytics$platform_release(purchasesAnalytics);
        PayloadBuilder payloadBuilder$platform_release = this.purchasesStoreSettings.getPayloadBuilder$platform_release();
        // Null for any other payload builder, and PayloadClearer then ignores clears.
        PurchasesCustomPayloadStore purchasesCustomPayloadStore = payloadBuilder$platform_release instanceof PurchasesCustomPayloadStore ? (PurchasesCustomPayloadStore) payloadBuilder$platform_release : null;
        // Filled in later with the store and the implementation, which the reports need before they exist.
        Ref.ObjectRef dataBox = new Ref.ObjectRef();
        Ref.ObjectRef dataBox2 = new Ref.ObjectRef();
        // Captures the listener on the settings now, before it is replaced by StoreReports below.
        PurchasesCallRouter purchasesCallRouter = new PurchasesCallRouter(this.purchasesStoreSettings.getPurchasesListener());
        final StoreReports storeReports = new StoreReports(PurchasesListener.Companion.forwardingTo(new PurchasesListenerProvider(dataBox2)), create, new ProductsProvider(dataBox), purchasesAnalytics, new StoreTypeProvider(dataBox2), new TransactionFinisher(dataBox2), new PayloadClearer(purchasesCustomPayloadStore));
        // The factory reads the listener from the settings, so the store reports to StoreReports
        // rather than straight to the caller's listener.
        this.purchasesStoreSettings.setPurchasesListener(storeReports);
        // This must come before store creation, because the Google path reads the consumables from
        // this registry.
        this.purchasesStoreSettings.getProductTypeRegistry$platform_release().replaceAll(this.purchasesStoreSettings.getProductTypes$platform_release());
        purchasesAnalytics.onInitializationStarted();
        // dataBox now holds the store. ProductsProvider was given the box before it was filled.
        dataBox.element = PurchasesManagerFactory.createStoreManager(this.purchasesStoreSettings);
        final class NetworkingProvider extends Lambda implements Function0 {
            public NetworkingProvider() {
                super(0);
            }

            @Override
            public final Networking invoke() {
                return PurchasesManagerBuilder.this.purchasesStoreSettings.getNetworking();
            }
        }
        final class IdentificationProvider extends Lambda implements Function0 {
            public IdentificationProvider() {
                super(0);
            }

            @Override
            public final Identification invoke() {
                return PurchasesManagerBuilder.this.purchasesStoreSettings.getIdentification();
            }
        }
        // Filling dataBox2 is the last step, so the callbacks holding that box, such as
        // TransactionFinisher, find it empty until this assignment.
        dataBox2.element = new PurchasesImpl((IStore) dataBox.element, this.purchasesStoreSettings, create, purchasesAnalytics, new InitializedProvider(storeReports), storeReports, this.purchasesStoreSettings.getProductTypeRegistry$platform_release(), this.purchasesStoreSettings.getPayloadBuilder$platform_release(), new PurchasePayloadApi(new NetworkingProvider(), () -> System.currentTimeMillis(), new Gson()), this.purchasesStoreSettings.getExternalPurchases$platform_release(), CustomPlayerIdProvider.Companion.reading(new IdentificationProvider()), purchasesCallRouter);
        return (PurchasesImpl) dataBox2.element;
    }

    public final PurchasesManagerBuilder withEnabledServices(Set<String> enabledServices) {
        enabledServices.getClass();
        this.purchasesStoreSettings.setEnabledServices$platform_release(enabledServices);
        return this;
    }

    public final PurchasesManagerBuilder withExternalPurchases(ExternalPurchases externalPurchases) {
        externalPurchases.getClass();
        this.purchasesStoreSettings.setExternalPurchases$platform_release(externalPurchases);
        return this;
    }

    public final PurchasesManagerBuilder withFlexion() {
        this.purchasesStoreSettings.setType$platform_release(PurchasesStoreType.FLEXION);
        return this;
    }

    public final PurchasesManagerBuilder withGoogle() {
        this.purchasesStoreSettings.setType$platform_release(PurchasesStoreType.GOOGLE);
        return this;
    }

    public final PurchasesManagerBuilder withPayloadBuilder(PayloadBuilder payloadBuilder) {
        payloadBuilder.getClass();
        this.purchasesStoreSettings.setPayloadBuilder$platform_release(payloadBuilder);
        return this;
    }

    public final PurchasesManagerBuilder withProductTypes(Map<String, Integer> productTypes) {
        productTypes.getClass();
        this.purchasesStoreSettings.setProductTypes$platform_release(productTypes);
        return this;
    }
}
