/*
 * Startup flow chain step: takes the success handler, then leads to the error step.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.InitStartupFlowSuccessResult;
import com.solsalor.fdk.ResultHandler;

public interface InitStartupFlowSuccessStep {
    InitStartupFlowErrorStep onSuccess(ResultHandler<InitStartupFlowSuccessResult> handler);
}
