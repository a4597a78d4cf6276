/*
 * Purchase chain step: takes the error handler and returns the StartStep.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.PurchaseErrorResult;
import com.solsalor.fdk.ResultHandler;

public interface PurchaseErrorStep {
    StartStep onError(ResultHandler<PurchaseErrorResult> handler);
}
