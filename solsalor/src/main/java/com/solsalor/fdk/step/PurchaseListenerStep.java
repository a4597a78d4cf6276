/*
 * Billing init chain step: takes the global purchase listener, then the success handler.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.PurchaseListener;

public interface PurchaseListenerStep {
    BillingServiceInitSuccessStep purchaseListener(PurchaseListener globalPurchaseListener);
}
