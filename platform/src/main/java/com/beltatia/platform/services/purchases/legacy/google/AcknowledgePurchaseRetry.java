package com.beltatia.platform.services.purchases.legacy.google;

import dorsavan.host.hj0;
import dorsavan.host.lz0;
import dorsavan.host.tb2;

// Acknowledges the purchase again through the given acknowledger.
final class AcknowledgePurchaseRetry extends lz0 implements hj0 {
    final PurchaseAcknowledger acknowledger;
    final GooglePurchase purchase;
    final hj0 onPurchaseAcknowledged;

    public AcknowledgePurchaseRetry(PurchaseAcknowledger acknowledger, GooglePurchase purchase, hj0 onPurchaseAcknowledged) {
        super(0);
        this.acknowledger = acknowledger;
        this.purchase = purchase;
        this.onPurchaseAcknowledged = onPurchaseAcknowledged;
    }

    @Override // hj0
    public Object invoke() {
        acknowledge();
        return tb2.a;
    }

    /**
     * Each call acknowledges the purchase and callback captured at construction, so the same
     * instance can be invoked repeatedly to retry that one acknowledgement.
     */
    public final void acknowledge() {
        this.acknowledger.acknowledgePurchase(this.purchase, this.onPurchaseAcknowledged);
    }
}
