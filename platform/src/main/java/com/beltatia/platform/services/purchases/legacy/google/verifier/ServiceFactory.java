/*
 * Hands out ReceiptVerifierService proxies that all come from one Retrofit instance, built lazily
 * by RetrofitInitializer.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier;
import kotlin.LazyKt;
import kotlin.Lazy;
import retrofit2.Retrofit;


public final class ServiceFactory {
    public static final ServiceFactory INSTANCE = new ServiceFactory();
    /**
     * Kotlin's default lazy mode is synchronized, so concurrent first calls still build just one
     * Retrofit.
     */
    private static final Lazy retrofitDelegate = LazyKt.lazy(RetrofitInitializer.INSTANCE);

    private ServiceFactory() {
    }

    private Retrofit getRetrofit() {
        return (Retrofit)retrofitDelegate.getValue();
    }

    public ReceiptVerifierService getReceiptVerifierService() {
        // Each call creates a new proxy, but every proxy shares the cached Retrofit and its Gson
        // converter.
        Object ret = this.getRetrofit().create(ReceiptVerifierService.class);
        return (ReceiptVerifierService)ret;
    }
}
