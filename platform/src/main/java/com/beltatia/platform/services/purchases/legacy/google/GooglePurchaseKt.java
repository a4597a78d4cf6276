/*
 * Maps a GooglePurchase to the legacy Purchase by copying its sku, order id, currency code,
 * purchase time, receipt type and subscription expiry; the last two Purchase arguments are always
 * empty strings.
 */
package com.beltatia.platform.services.purchases.legacy.google;

import com.beltatia.platform.services.purchases.legacy.Purchase;

public final class GooglePurchaseKt {
    public static final Purchase toDomain(GooglePurchase googlePurchase) {
        return new Purchase(googlePurchase.getSku(), googlePurchase.getOrderId(), googlePurchase.getCurrencyCode(), googlePurchase.getPurchaseTime(), googlePurchase.getReceiptType(), googlePurchase.getSubscriptionExpireTime(), "", "");
    }
}
