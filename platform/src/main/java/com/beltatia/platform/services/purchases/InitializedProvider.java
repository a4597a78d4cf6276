/*
 * Exposes StoreReports.isInitialized as a no-argument function that build() hands to
 * PurchasesImpl, so each query sees the reports' current state.
 */
package com.beltatia.platform.services.purchases;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;


/**
 * Asks StoreReports at each call instead of keeping a snapshot.
 */
final class InitializedProvider extends Lambda implements Function0 {
    final StoreReports $storeReports;

    public InitializedProvider(StoreReports storeReports) {
        super(0);
        this.$storeReports = storeReports;
    }

    @Override
    public final Boolean invoke() {
        // The boolean is boxed because Function0 returns an object.
        return Boolean.valueOf(this.$storeReports.isInitialized());
    }
}
