/*
 * Declares the asynchronous billing operations: initialization with item definitions and a
 * purchase listener, a purchase with a developer payload, querying incomplete purchases, and
 * refreshing item definitions. Each operation takes two handlers, one for its success result type
 * and one for its error result type. The caller learns the outcome through whichever handler is
 * invoked.
 */
package com.solsalor.fdk;

import android.app.Activity;

import java.util.List;

/** The Flexion billing service, loaded from the kit's dex by FlexionBridge. */
public interface BillingServiceInternal {
    void initBillingServiceInternal(Activity activity, List<ItemDefinition> itemDefinitions,
                                    PurchaseListener purchaseListener,
                                    ResultHandler<BillingServiceInitSuccessResult> successHandler,
                                    ResultHandler<BillingServiceInitErrorResult> errorHandler);

    /**
     * Unlike BillingService, whose calls return the first step of a request, this takes the
     * activity, the item and the developer payload in a single call.
     */
    void purchaseInternal(Activity activity, ItemDefinition itemDefinition, String developerPayload,
                          ResultHandler<PurchaseSuccessResult> successHandler,
                          ResultHandler<PurchaseErrorResult> errorHandler);

    void queryIncompletePurchasesInternal(ResultHandler<QueryIncompletePurchasesSuccessResult> successHandler,
                                          ResultHandler<QueryIncompletePurchasesErrorResult> errorHandler);

    void refreshItemDefinitionsInternal(List<ItemDefinition> itemDefinitions,
                                        ResultHandler<RefreshItemDefinitionsSuccessResult> successHandler,
                                        ResultHandler<RefreshItemDefinitionsErrorResult> errorHandler);
}
