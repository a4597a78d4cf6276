package com.beltatia.platform.services.purchases.external;

import dorsavan.ads.hj0;
import dorsavan.ads.lz0;

final class CurrentTimeMillis extends lz0 implements hj0 {
    public static final CurrentTimeMillis INSTANCE = new CurrentTimeMillis();

    public CurrentTimeMillis() {
        super(0);
    }

    @Override
    public final Long invoke() {
        return System.currentTimeMillis();
    }
}
