/*
 * One-argument function that drops the custom payload stored for a sku and returns Unit. The
 * builder hands it to StoreReports.
 */
package com.beltatia.platform.services.purchases;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;


final class PayloadClearer extends Lambda implements Function1 {

    final PurchasesCustomPayloadStore $payloadStore;

    public PayloadClearer(PurchasesCustomPayloadStore purchasesCustomPayloadStore) {
        super(1);
        this.$payloadStore = purchasesCustomPayloadStore;
    }

    @Override
    public Object invoke(Object obj) {
        invoke((String) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(String sku) {
        // A null sku throws NullPointerException here, before the store is touched.
        sku.getClass();
        PurchasesCustomPayloadStore purchasesCustomPayloadStore = this.$payloadStore;
        // This is null when the configured payload builder is not a PurchasesCustomPayloadStore,
        // and then the call does nothing.
        if (purchasesCustomPayloadStore != null) {
            purchasesCustomPayloadStore.clearForPurchase(sku);
        }
    }
}
