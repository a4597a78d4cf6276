package com.beltatia.platform.services.purchases.google;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.IntProvider;
import dorsavan.ads.Unit;

/**
 * Retry task for a failed acknowledgement. Each run repeats the full acknowledgePurchase check, so
 * a purchase acknowledged meanwhile completes without another store call.
 */
final class AcknowledgePurchaseRetry extends AbstractFunction implements IntProvider {
    final PurchaseAcknowledger acknowledger;
    final GooglePurchase purchase;
    final IntProvider onPurchaseAcknowledged;


    public AcknowledgePurchaseRetry(PurchaseAcknowledger acknowledger,
                                    GooglePurchase purchase, IntProvider onPurchaseAcknowledged) {
        super(0);
        this.acknowledger = acknowledger;
        this.purchase = purchase;
        this.onPurchaseAcknowledged = onPurchaseAcknowledged;
    }

    @Override
    public Object invoke() {
        this.acknowledge();
        return Unit.INSTANCE;
    }

    public final void acknowledge() {
        this.acknowledger.acknowledgePurchase(this.purchase, this.onPurchaseAcknowledged);
    }


}
