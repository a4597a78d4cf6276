/*
 * Purchase chain step: takes the success handler, then leads to the error step.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.PurchaseSuccessResult;
import com.solsalor.fdk.ResultHandler;

public interface PurchaseSuccessStep {
    PurchaseErrorStep onSuccess(ResultHandler<PurchaseSuccessResult> handler);
}
