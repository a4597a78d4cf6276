package com.beltatia.platform.services.purchases.legacy.google.consumer;

import java.util.ArrayList;

import dorsavan.ads.cq1;
import dorsavan.ads.g24;
import dorsavan.ads.hj0;
import dorsavan.ads.lz0;
import dorsavan.ads.vm0;
import dorsavan.ads.xm0;

final class RetrofitProvider extends lz0 implements hj0 {
    public static final RetrofitProvider INSTANCE = new RetrofitProvider();

    public RetrofitProvider() {
        super(0);
    }

    @Override
    public cq1 invoke() {
        // Each invoke builds a fresh instance, with the gson converter factory added to the
        // builder's list before d() runs.
        g24 builder = new g24(2);
        vm0 gson = new vm0();
        xm0 converterFactory = new xm0(gson);
        ((ArrayList) builder.d).add(converterFactory);
        builder.c("https://receipts-storage.example/");
        return builder.d();
    }
}
