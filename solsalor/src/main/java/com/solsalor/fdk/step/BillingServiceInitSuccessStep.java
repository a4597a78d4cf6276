/*
 * Billing init chain step: takes the success handler, then leads to the error step.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.BillingServiceInitSuccessResult;
import com.solsalor.fdk.ResultHandler;

public interface BillingServiceInitSuccessStep {
    BillingServiceInitErrorStep onSuccess(ResultHandler<BillingServiceInitSuccessResult> handler);
}
