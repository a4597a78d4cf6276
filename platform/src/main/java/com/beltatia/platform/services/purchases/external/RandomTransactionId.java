package com.beltatia.platform.services.purchases.external;

import java.util.UUID;

import dorsavan.ads.hj0;
import dorsavan.ads.lz0;

final class RandomTransactionId extends lz0 implements hj0 {
    public static final RandomTransactionId INSTANCE = new RandomTransactionId();

    public RandomTransactionId() {
        super(0);
    }

    @Override
    public final String invoke() {
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }
}
