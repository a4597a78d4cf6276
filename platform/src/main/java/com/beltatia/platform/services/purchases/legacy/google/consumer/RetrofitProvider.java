/*
 * Supplies Retrofit clients for receipt storage as a no-argument function; the shared INSTANCE can
 * be invoked repeatedly, and each call builds a new client that maps JSON with Gson.
 */
package com.beltatia.platform.services.purchases.legacy.google.consumer;

import retrofit2.Retrofit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import com.google.gson.Gson;
import retrofit2.converter.gson.GsonConverterFactory;


final class RetrofitProvider extends Lambda implements Function0 {
    public static final RetrofitProvider INSTANCE = new RetrofitProvider();

    public RetrofitProvider() {
        // Arity zero matches Function0.
        super(0);
    }

    @Override
    public Retrofit invoke() {
        // Each invoke builds a fresh instance, with the gson converter factory added to the
        // builder before build() runs.
        Retrofit.Builder builder = new Retrofit.Builder();
        Gson gson = new Gson();
        GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
        builder.addConverterFactory(converterFactory);
        // The base URL comes from the purchases.receiptsStorage system property, with a fallback;
        // a slash is appended so relative paths such as v1/google/purchase/consume resolve beneath
        // it.
        builder.baseUrl(System.getProperty("purchases.receiptsStorage", "https://receipts-storage.example") + "/");
        return builder.build();
    }
}
