/*
 * Init chain step: takes the error handler and returns the StartStep.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.InitErrorResult;
import com.solsalor.fdk.ResultHandler;

public interface InitErrorStep {
    StartStep onError(ResultHandler<InitErrorResult> handler);
}
