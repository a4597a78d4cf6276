/*
 * Zero-argument callback that asks the stored PurchaseAcknowledger to acknowledge the stored
 * purchase, passing along the same onPurchaseAcknowledged callback, and returns Unit. The three
 * fields are set once in the constructor, so every invocation repeats the identical request.
 */
package com.beltatia.platform.services.purchases.legacy.google;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;


// Acknowledges the purchase again through the given acknowledger.
final class AcknowledgePurchaseRetry extends Lambda implements Function0 {
    final PurchaseAcknowledger acknowledger;
    final GooglePurchase purchase;
    final Function0 onPurchaseAcknowledged;

    public AcknowledgePurchaseRetry(PurchaseAcknowledger acknowledger, GooglePurchase purchase, Function0 onPurchaseAcknowledged) {
        super(0);
        this.acknowledger = acknowledger;
        this.purchase = purchase;
        this.onPurchaseAcknowledged = onPurchaseAcknowledged;
    }

    @Override // Function0
    public Object invoke() {
        acknowledge();
        return Unit.INSTANCE;
    }

    public final void acknowledge() {
        this.acknowledger.acknowledgePurchase(this.purchase, this.onPurchaseAcknowledged);
    }
}
