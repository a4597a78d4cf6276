package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.purchases.StoreType;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.DataBox;
import dorsavan.ads.IntProvider;

/**
 * Gives NATIVE before the PurchasesImpl is stored, or while it reports no store type.
 */
final class StoreTypeProvider extends AbstractFunction implements IntProvider {
    final DataBox $manager;

    public StoreTypeProvider(DataBox dataBox) {
        super(0);
        this.$manager = dataBox;
    }

    @Override
    public final StoreType invoke() {
        StoreType storeType$platform_release;
        PurchasesImpl purchasesImpl = (PurchasesImpl) this.$manager.obj;
        return (purchasesImpl == null || (storeType$platform_release = purchasesImpl.getStoreType$platform_release()) == null) ? StoreType.NATIVE : storeType$platform_release;
    }
}
