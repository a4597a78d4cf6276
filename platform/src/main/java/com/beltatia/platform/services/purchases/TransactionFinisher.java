/*
 * Two-argument function that passes a sku and a flag to PurchasesImpl.finishTransaction, reaching
 * it through the box the builder fills at the end of build.
 */
package com.beltatia.platform.services.purchases;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;


final class TransactionFinisher extends Lambda implements Function2 {

    final Ref.ObjectRef $manager;

    public TransactionFinisher(Ref.ObjectRef dataBox) {
        super(2);
        this.$manager = dataBox;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Unboxes the flag, so a null second argument throws here.
        invoke((String) obj, ((Boolean) obj2).booleanValue());
        return Unit.INSTANCE;
    }

    public final void invoke(String sku, boolean z) {
        sku.getClass();
        // The box stays empty until build assigns PurchasesImpl, so any call made before then is
        // silently dropped.
        if (this.$manager.element != null) {
            PurchasesImpl purchasesImpl = (PurchasesImpl) this.$manager.element;
            if (purchasesImpl != null) {
                purchasesImpl.finishTransaction(sku, z);
            }
        }
    }
}
