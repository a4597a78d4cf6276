/*
 * Item refresh chain step: takes the error handler and returns the StartStep.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.RefreshItemDefinitionsErrorResult;
import com.solsalor.fdk.ResultHandler;

public interface RefreshItemDefinitionsErrorStep {
    StartStep onError(ResultHandler<RefreshItemDefinitionsErrorResult> handler);
}
