/*
 * Incomplete purchases query chain step: takes the error handler and returns the StartStep.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.QueryIncompletePurchasesErrorResult;
import com.solsalor.fdk.ResultHandler;

public interface QueryIncompletePurchasesErrorStep {
    StartStep onError(ResultHandler<QueryIncompletePurchasesErrorResult> handler);
}
