package com.beltatia.platform.services.purchases.legacy.google.consumer;

import dorsavan.ads.cq1;
import dorsavan.ads.nz0;
import dorsavan.ads.on0;

/**
 * Singleton factory for creating purchase consumption services.
 */
public final class ServiceFactory {
    // Singleton instance.
    public static final ServiceFactory INSTANCE = new ServiceFactory();

    // Instantiates and stores the Retrofit instance holding the API configuration.
    private static final nz0 retrofitDelegate = on0.h(RetrofitProvider.INSTANCE);

    /**
     * Private so that INSTANCE is the only instance.
     */
    private ServiceFactory() {
    }

    // Retrieves the Retrofit instance from the delegate.
    private cq1 getRetrofit() {
        // The cast must match the cq1 type that RetrofitProvider.invoke returns.
        return (cq1) retrofitDelegate.getValue();
    }

    /**
     * Returns a PurchaseConsumerService instance.
     *
     * @return An instance of PurchaseConsumerService.
     */
    public PurchaseConsumerService getPurchaseConsumerService() {
        // Each call passes the interface to b again; nothing here caches the resulting service.
        Object createService = getRetrofit().b(PurchaseConsumerService.class);
        return (PurchaseConsumerService) createService;
    }
}
