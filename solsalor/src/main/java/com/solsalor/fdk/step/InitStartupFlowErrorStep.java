/*
 * Startup flow chain step: takes the error handler and returns the StartStep.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.InitStartupFlowErrorResult;
import com.solsalor.fdk.ResultHandler;

public interface InitStartupFlowErrorStep {
    StartStep onError(ResultHandler<InitStartupFlowErrorResult> handler);
}
