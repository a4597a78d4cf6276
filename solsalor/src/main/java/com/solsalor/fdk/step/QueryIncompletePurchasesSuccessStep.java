/*
 * Incomplete purchases query chain step: takes the success handler, then leads to the error step.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.QueryIncompletePurchasesSuccessResult;
import com.solsalor.fdk.ResultHandler;

public interface QueryIncompletePurchasesSuccessStep {
    QueryIncompletePurchasesErrorStep onSuccess(ResultHandler<QueryIncompletePurchasesSuccessResult> handler);
}
