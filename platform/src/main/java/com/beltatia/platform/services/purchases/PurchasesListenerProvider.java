package com.beltatia.platform.services.purchases;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.DataBox;
import dorsavan.ads.IntProvider;

/**
 * Returns null until build() stores the PurchasesImpl, and after that its calls listener.
 */
final class PurchasesListenerProvider extends AbstractFunction implements IntProvider {
    final DataBox $manager;

    public PurchasesListenerProvider(DataBox dataBox) {
        super(0);
        this.$manager = dataBox;
    }

    @Override
    public final PurchasesListener invoke() {
        PurchasesImpl purchasesImpl = (PurchasesImpl) this.$manager.obj;
        if (purchasesImpl != null) {
            return purchasesImpl.getCalls$platform_release();
        }
        return null;
    }
}
