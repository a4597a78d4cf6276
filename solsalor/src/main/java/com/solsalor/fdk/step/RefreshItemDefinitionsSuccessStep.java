/*
 * Item refresh chain step: takes the success handler, then leads to the error step.
 */
package com.solsalor.fdk.step;

import com.solsalor.fdk.RefreshItemDefinitionsSuccessResult;
import com.solsalor.fdk.ResultHandler;

public interface RefreshItemDefinitionsSuccessStep {
    RefreshItemDefinitionsErrorStep onSuccess(ResultHandler<RefreshItemDefinitionsSuccessResult> handler);
}
