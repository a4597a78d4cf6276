/*
 * One adapter class serves several FlexionStore callbacks. The integer fixed at construction picks
 * which static FlexionStore handler receives a result passed to accept. processPurchase always
 * forwards to handlePurchase. Each instance is bound to one store and one result kind.
 */
package dorsavan.ads;

import com.solsalor.fdk.BillingServiceInitErrorResult;
import com.solsalor.fdk.BillingServiceInitSuccessResult;
import com.solsalor.fdk.InitErrorResult;
import com.solsalor.fdk.InitStartupFlowErrorResult;
import com.solsalor.fdk.InitSuccessResult;
import com.solsalor.fdk.PurchaseListener;
import com.solsalor.fdk.PurchaseResult;
import com.solsalor.fdk.PurchaseSuccessResult;
import com.solsalor.fdk.ResultHandler;
import com.beltatia.platform.services.purchases.flexion.FlexionStore;

public final class FlexionStoreCallback implements ResultHandler, PurchaseListener {
    /**
     * 0 is init success, 1 init error, 2 startup flow error, 4 billing service init success and 5
     * billing service init error; 3 and any other value mean purchase success.
     */
    public final int callbackType;
    public final FlexionStore store;

    public FlexionStoreCallback(FlexionStore flexionStore, int i) {
        this.callbackType = i;
        this.store = flexionStore;
    }

    @Override
    public void accept(Object obj) {
        // The object's runtime type must match the type code, or the cast below throws
        // ClassCastException.
        int i = this.callbackType;
        FlexionStore flexionStore = this.store;
        switch (i) {
            case 0:
                FlexionStore.handleInitSuccess(flexionStore, (InitSuccessResult) obj);
                return;
            case 1:
                FlexionStore.handleInitError(flexionStore, (InitErrorResult) obj);
                return;
            case 2:
                FlexionStore.handleInitStartupFlowError(flexionStore, (InitStartupFlowErrorResult) obj);
                return;
            case 3:
            default:
                FlexionStore.handlePurchaseSuccess(flexionStore, (PurchaseSuccessResult) obj);
                return;
            case 4:
                FlexionStore.handleBillingServiceInitSuccess(flexionStore, (BillingServiceInitSuccessResult) obj);
                return;
            case 5:
                FlexionStore.handleBillingServiceInitError(flexionStore, (BillingServiceInitErrorResult) obj);
                return;
        }
    }

    @Override
    public void processPurchase(PurchaseResult purchaseResult) {
        FlexionStore.handlePurchase(this.store, purchaseResult);
    }
}
