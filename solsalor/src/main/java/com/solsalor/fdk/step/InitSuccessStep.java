/*
 * Init chain step: takes the success handler, then leads to the error step.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.InitSuccessResult;
import com.solsalor.fdk.ResultHandler;

public interface InitSuccessStep {
    InitErrorStep onSuccess(ResultHandler<InitSuccessResult> handler);
}
