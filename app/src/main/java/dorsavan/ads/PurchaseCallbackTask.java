/*
 * Runnable that relays one purchase event, with its data string, to a purchases listener through a
 * static relay helper chosen by mode.
 */
package dorsavan.ads;

import com.beltatia.platform.services.purchases.legacy.google.InternalGooglePurchasesListener;

public final class PurchaseCallbackTask implements Runnable {
    public final int mode;
    public final InternalGooglePurchasesListener listener;
    public final String purchaseData;

    public PurchaseCallbackTask(InternalGooglePurchasesListener internalGooglePurchasesListener, String purchaseData, int mode) {
        this.mode = mode;
        this.listener = internalGooglePurchasesListener;
        this.purchaseData = purchaseData;
    }

    @Override
    public final void run() {

        // Mode 0 reports that purchases are disabled; any other value, not just 1, reports a
        // failed products update.
        switch (this.mode){
            case 0:
                InternalGooglePurchasesListener.relayPurchasesDisabled(listener, purchaseData);
                return;
            default:
                InternalGooglePurchasesListener.relayProductsUpdateFailed(listener, purchaseData);
                return;
        }
    }
}
