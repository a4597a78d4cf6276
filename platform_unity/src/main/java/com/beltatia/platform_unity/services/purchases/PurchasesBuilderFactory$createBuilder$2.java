package com.beltatia.platform_unity.services.purchases;

import com.beltatia.platform.services.purchases.PayloadBuilder;

import java.util.Map;

public final class PurchasesBuilderFactory$createBuilder$2 extends PayloadBuilder {
    // Falls back to the "default" payload when none is set for the given key.
    @Override
    public Map<String, String> onPayloadRequested(String orderId) {
        orderId.getClass();
        Map<String, String> payload = PurchasesBuilderFactory.INSTANCE.getCustomPayload().get(orderId);
        // Returns null when neither the order id nor "default" has an entry.
        return payload != null?payload:(Map)PurchasesBuilderFactory.INSTANCE.getCustomPayload().get("default");
    }
}
