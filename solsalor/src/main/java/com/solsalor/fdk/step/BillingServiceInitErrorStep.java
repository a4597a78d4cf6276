/*
 * Billing init chain step: takes the error handler and returns the StartStep.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.BillingServiceInitErrorResult;
import com.solsalor.fdk.ResultHandler;

public interface BillingServiceInitErrorStep {
    StartStep onError(ResultHandler<BillingServiceInitErrorResult> handler);
}
