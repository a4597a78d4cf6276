package com.beltatia.platform.services.purchases.legacy.google.verifier;

import java.util.ArrayList;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.ConverterFactory;
import dorsavan.ads.IntProvider;
import dorsavan.ads.JsonConfig;
import dorsavan.ads.RetrofitClient;
import dorsavan.ads.SharedState;

final class RetrofitInitializer extends AbstractFunction implements IntProvider {
    public static final RetrofitInitializer INSTANCE = new RetrofitInitializer();

    public RetrofitInitializer() {
        super(0);
    }

    /**
     * Called only through ServiceFactory's lazy delegate, so it normally runs once per process.
     * The JSON converter must be added before buildClient.
     */
    @Override
    public final RetrofitClient invoke() {
        SharedState state = new SharedState(2);
        JsonConfig json = new JsonConfig();
        ConverterFactory converterFactory = new ConverterFactory(json);
        ((ArrayList)state.third).add(converterFactory);
        state.setBaseUrl("https://receipts-verifier-1.example");
        return state.buildClient();
    }
}
