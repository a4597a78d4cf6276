package com.beltatia.platform.services.purchases;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.DataBox;
import dorsavan.ads.Function2;
import dorsavan.ads.Unit;

/**
 * Passes finishTransaction to the PurchasesImpl. Calls made before build() stores it are dropped.
 */
final class TransactionFinisher extends AbstractFunction implements Function2 {

    final DataBox $manager;

    public TransactionFinisher(DataBox dataBox) {
        super(2);
        this.$manager = dataBox;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // The second argument must be a non-null Boolean, or unboxing throws.
        invoke((String) obj, ((Boolean) obj2).booleanValue());
        return Unit.INSTANCE;
    }

    public final void invoke(String sku, boolean z) {
        sku.getClass();
        if (this.$manager.obj != null) {
            PurchasesImpl purchasesImpl = (PurchasesImpl) this.$manager.obj;
            if (purchasesImpl != null) {
                purchasesImpl.finishTransaction(sku, z);
            }
        }
    }
}
