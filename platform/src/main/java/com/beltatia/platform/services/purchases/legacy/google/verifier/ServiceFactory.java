package com.beltatia.platform.services.purchases.legacy.google.verifier;

import dorsavan.ads.Lazies;
import dorsavan.ads.Lazy;
import dorsavan.ads.RetrofitClient;

public final class ServiceFactory {
    public static final ServiceFactory INSTANCE = new ServiceFactory();
    /**
     * The client is built once on first use and then shared. Each getReceiptVerifierService call
     * creates a new service over that client.
     */
    private static final Lazy retrofitDelegate = Lazies.lazy(RetrofitInitializer.INSTANCE);

    private ServiceFactory() {
    }

    private RetrofitClient getRetrofit() {
        return (RetrofitClient)retrofitDelegate.getValue();
    }

    public ReceiptVerifierService getReceiptVerifierService() {
        Object ret = this.getRetrofit().create(ReceiptVerifierService.class);
        return (ReceiptVerifierService)ret;
    }
}
