/*
 * Collects the arguments for billing setup through a chain of step interfaces and hands them to a
 * billing module when start is called. Each setter stores its argument and returns this same
 * object typed as the next step, so the return types lead callers through itemDefinitions,
 * purchaseListener, onSuccess, onError and then start. start checks the two required arguments and
 * only then asks the module provider for a module built from the stored activity, passing
 * everything on to it.
 */
package com.solsalor.fdk;

import android.app.Activity;

import com.solsalor.fdk.step.BillingServiceInitErrorStep;
import com.solsalor.fdk.step.BillingServiceInitSuccessStep;
import com.solsalor.fdk.step.ItemDefinitionsStep;
import com.solsalor.fdk.step.PurchaseListenerStep;
import com.solsalor.fdk.step.StartStep;

import java.util.List;

class BillingServiceInitBuilder implements
        ItemDefinitionsStep,
        PurchaseListenerStep,
        StartStep,
        BillingServiceInitErrorStep,
        BillingServiceInitSuccessStep {

    private final Activity activity;
    private List<ItemDefinition> itemDefinitions;
    private PurchaseListener purchaseListener;
    /**
     * Stays null if onSuccess is never called, and is then passed to the module as null.
     */
    private ResultHandler<BillingServiceInitSuccessResult> successHandler;
    private ResultHandler<BillingServiceInitErrorResult> errorHandler;
    private ModuleProvider<BillingServiceInternal> billingModuleProvider;

    public BillingServiceInitBuilder(Activity activity, ModuleProvider<BillingServiceInternal> billingModuleProvider) {
        this.activity = activity;
        this.billingModuleProvider = billingModuleProvider;
    }

    @Override
    public PurchaseListenerStep itemDefinitions(List<ItemDefinition> itemDefinitions) {
        this.itemDefinitions = itemDefinitions;
        return this;
    }

    @Override
    public StartStep onError(ResultHandler<BillingServiceInitErrorResult> errorHandler) {
        // A null handler is replaced by a no-op method reference, so once this step has run the
        // module receives a non-null error handler.
        this.errorHandler = errorHandler == null ? BillingServiceInitBuilder::handleInitError : errorHandler;
        return this;
    }

    @Override
    public BillingServiceInitErrorStep onSuccess(ResultHandler<BillingServiceInitSuccessResult> successHandler) {
        // Same rule as onError: null becomes the no-op handleInitSuccess, so a caller can skip its
        // own handler by passing null.
        this.successHandler = successHandler == null ? BillingServiceInitBuilder::handleInitSuccess : successHandler;
        return this;
    }

    @Override
    public BillingServiceInitSuccessStep purchaseListener(PurchaseListener globalPurchaseListener) {
        this.purchaseListener = globalPurchaseListener;
        return this;
    }

    @Override
    public void start() {
        // Both checks run before the provider is asked, so a missing item list or listener throws
        // IllegalArgumentException without creating or loading any module.
        if (itemDefinitions != null) {
            if (purchaseListener != null) {
                billingModuleProvider.create(activity)
                        .initBillingServiceInternal(activity, itemDefinitions, purchaseListener, successHandler, errorHandler);
            } else {
                throw new IllegalArgumentException("GlobalPurchaseListener cannot be null.");
            }
        } else {
            throw new IllegalArgumentException("ProductDetails cannot be null.");
        }
    }

    /**
     * No-op default installed by onError when it is given null.
     */
    private static void handleInitError(BillingServiceInitErrorResult purchaseServiceInitResult) {
    }

    /**
     * No-op default installed by onSuccess when it is given null.
     */
    private static void handleInitSuccess(BillingServiceInitSuccessResult purchaseServiceInitResult) {
    }

}
