/*
 * Wraps one purchase notification as a Runnable that hands the stored purchase to one of two
 * static dispatch methods on the purchases listener.
 */
package dorsavan.ads;

import com.beltatia.platform.api.purchases.Purchase;
import com.beltatia.platform.services.purchases.google.InternalGooglePurchasesListener;

public final class PurchaseCallback implements Runnable {
    public final InternalGooglePurchasesListener listener;
    public final Purchase purchase;
    public final int type;

    public PurchaseCallback(InternalGooglePurchasesListener listener, Purchase purchase, int type) {
        this.type = type;
        this.listener = listener;
        this.purchase = purchase;
    }

    @Override
    public final void run() {
        // Type 0 dispatches a purchase success; every other value dispatches payment OK, so an
        // unknown type still reports payment OK.
        switch (this.type) {
            case 0:
                InternalGooglePurchasesListener.dispatchPurchaseSuccess(this.listener, this.purchase);
                return;
            default:
                InternalGooglePurchasesListener.dispatchPaymentOk(this.listener, this.purchase);
                return;
        }
    }
}
