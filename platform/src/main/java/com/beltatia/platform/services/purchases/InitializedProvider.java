package com.beltatia.platform.services.purchases;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.IntProvider;

/**
 * Asks StoreReports at each call instead of keeping a snapshot.
 */
final class InitializedProvider extends AbstractFunction implements IntProvider {
    final StoreReports $storeReports;

    public InitializedProvider(StoreReports storeReports) {
        super(0);
        this.$storeReports = storeReports;
    }

    @Override
    public final Boolean invoke() {
        return Boolean.valueOf(this.$storeReports.isInitialized());
    }
}
