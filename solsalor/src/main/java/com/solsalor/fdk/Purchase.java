/*
 * Getters for one purchase: its item, order id, provider, token, signature, raw JSON, payload and
 * time.
 */
package com.solsalor.fdk;

import java.util.Date;

public interface Purchase {
    String getDeveloperPayload();

    Item getItem();

    String getOrderId();

    String getProvider();

    String getPurchaseJson();

    Date getPurchaseTime();

    String getSignature();

    String getToken();
}
