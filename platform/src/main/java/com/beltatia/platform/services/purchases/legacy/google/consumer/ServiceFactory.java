package com.beltatia.platform.services.purchases.legacy.google.consumer;
import retrofit2.Retrofit;
import kotlin.Lazy;
import kotlin.LazyKt;


/**
 * Singleton factory for creating purchase consumption services.
 */
public final class ServiceFactory {
    // Singleton instance.
    public static final ServiceFactory INSTANCE = new ServiceFactory();

    // Instantiates and stores the Retrofit instance holding the API configuration.
    private static final Lazy retrofitDelegate = LazyKt.lazy(RetrofitProvider.INSTANCE);

    /**
     * Private so that INSTANCE is the only instance.
     */
    private ServiceFactory() {
    }

    // Retrieves the Retrofit instance from the delegate.
    private Retrofit getRetrofit() {
        // The cast must match the Retrofit type that RetrofitProvider.invoke returns.
        return (Retrofit) retrofitDelegate.getValue();
    }

    /**
     * Returns a PurchaseConsumerService instance.
     *
     * @return An instance of PurchaseConsumerService.
     */
    public PurchaseConsumerService getPurchaseConsumerService() {
        // Each call passes the interface to create again; nothing here caches the resulting service.
        Object createService = getRetrofit().create(PurchaseConsumerService.class);
        return (PurchaseConsumerService) createService;
    }
}
