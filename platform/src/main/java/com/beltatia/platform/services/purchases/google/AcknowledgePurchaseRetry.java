/*
 * Packages one acknowledgement retry as a no-argument Kotlin function that RetryHelper can
 * schedule; invoking it calls PurchaseAcknowledger.acknowledgePurchase again with the same
 * purchase and callback, so a failed attempt can schedule another copy of itself.
 */
package com.beltatia.platform.services.purchases.google;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;


final class AcknowledgePurchaseRetry extends Lambda implements Function0 {
    final PurchaseAcknowledger acknowledger;
    final GooglePurchase purchase;
    final Function0 onPurchaseAcknowledged;


    public AcknowledgePurchaseRetry(PurchaseAcknowledger acknowledger,
                                    GooglePurchase purchase, Function0 onPurchaseAcknowledged) {
        // Arity zero matches Function0.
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
