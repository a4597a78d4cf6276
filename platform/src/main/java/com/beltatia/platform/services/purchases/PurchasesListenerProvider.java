/*
 * Lets StoreReports forward events to the PurchasesImpl that build() creates after the reports, by
 * reading the shared box lazily instead of holding the instance.
 */
package com.beltatia.platform.services.purchases;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.functions.Function0;


/**
 * Returns null until build() stores the PurchasesImpl, and after that its calls listener.
 */
final class PurchasesListenerProvider extends Lambda implements Function0 {
    final Ref.ObjectRef $manager;

    public PurchasesListenerProvider(Ref.ObjectRef dataBox) {
        super(0);
        this.$manager = dataBox;
    }

    @Override
    public final PurchasesListener invoke() {
        PurchasesImpl purchasesImpl = (PurchasesImpl) this.$manager.element;
        if (purchasesImpl != null) {
            return purchasesImpl.getCalls$platform_release();
        }
        // A null here means the box is still empty.
        return null;
    }
}
