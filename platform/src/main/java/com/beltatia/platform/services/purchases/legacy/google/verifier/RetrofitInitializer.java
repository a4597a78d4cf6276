/*
 * Builds the one shared Retrofit client when it is first needed: ServiceFactory hands INSTANCE to
 * a lazy delegate, which calls invoke once and caches the result.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier;

import com.google.gson.Gson;
import kotlin.jvm.internal.Lambda;
import retrofit2.converter.gson.GsonConverterFactory;
import kotlin.jvm.functions.Function0;
import retrofit2.Retrofit;

final class RetrofitInitializer extends Lambda implements Function0 {
    public static final RetrofitInitializer INSTANCE = new RetrofitInitializer();

    public RetrofitInitializer() {
        super(0);
    }

    @Override
    public final Retrofit invoke() {
        Retrofit.Builder state = new Retrofit.Builder();
        Gson json = new Gson();
        GsonConverterFactory converterFactory = GsonConverterFactory.create(json);
        state.addConverterFactory(converterFactory);
        // A system property can replace the default base URL, and it is read only once, when the
        // lazy value is built; an absolute @Url passed to validateReceipt replaces this base.
        state.baseUrl(System.getProperty("purchases.receiptsVerifier", "https://receipts-verifier-1.example"));
        return state.build();
    }
}
