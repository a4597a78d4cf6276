/*
 * Lets StoreReports learn the active store type from the PurchasesImpl, which build() creates
 * after the reports, by reading the shared box at each call.
 */
package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.purchases.StoreType;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function0;


/**
 * Gives NATIVE before the PurchasesImpl is stored, or while it reports no store type.
 */
final class StoreTypeProvider extends Lambda implements Function0 {
    final Ref.ObjectRef $manager;

    public StoreTypeProvider(Ref.ObjectRef dataBox) {
        super(0);
        this.$manager = dataBox;
    }

    @Override
    public final StoreType invoke() {
        StoreType storeType$platform_release;
        PurchasesImpl purchasesImpl = (PurchasesImpl) this.$manager.element;
        // An empty box and a null store type share one NATIVE fallback; otherwise the
        // implementation's type is passed through.
        return (purchasesImpl == null || (storeType$platform_release = purchasesImpl.getStoreType$platform_release()) == null) ? StoreType.NATIVE : storeType$platform_release;
    }
}
