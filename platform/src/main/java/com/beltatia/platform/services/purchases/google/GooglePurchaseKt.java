/*
 * Converts a GooglePurchase into the platform's Purchase. It marks the purchase as coming from the
 * native store and passes the order id both in the order id slot and in the later slot after the
 * store type.
 */
package com.beltatia.platform.services.purchases.google;

import com.beltatia.platform.api.purchases.Purchase;
import com.beltatia.platform.api.purchases.ReceiptType;
import com.beltatia.platform.api.purchases.StoreType;

public final class GooglePurchaseKt {

    public static final Purchase toDomain(GooglePurchase purchase) {
        String sku = purchase.getSku();
        String orderId = purchase.getOrderId();
        Long subscriptionExpireTime = purchase.getSubscriptionExpireTime();
        // a zero expire time means there is no subscription expiry
        Long expireTime = subscriptionExpireTime == 0L ? null : subscriptionExpireTime;
        StoreType storeType = StoreType.NATIVE;

        String orderId2 = purchase.getOrderId();

        // Argument order follows Purchase's constructor: sku, order id, expiry, store, order id
        // again, currency, purchase time, receipt type.
        Purchase domPurchase = new Purchase(sku, orderId, expireTime, storeType, orderId2, purchase.getCurrencyCode(), purchase.getPurchaseTime(), purchase.getReceiptType());
        return domPurchase;
    }
}
