/*
 * Collects an activity and two result handlers through chained calls, then asks a core module to
 * run the startup flow with them. The module provider creates that core module for the given
 * activity. Each setter returns the step interface for the next call, so the chain runs activity,
 * onSuccess, onError, then start. A null handler is swapped for a static no-op here.
 */
package com.solsalor.fdk;

import android.app.Activity;

import com.solsalor.fdk.step.InitStartupFlowContextStep;
import com.solsalor.fdk.step.InitStartupFlowErrorStep;
import com.solsalor.fdk.step.InitStartupFlowSuccessStep;
import com.solsalor.fdk.step.StartStep;

class InitStartupFlowBuilder implements InitStartupFlowContextStep, InitStartupFlowErrorStep, InitStartupFlowSuccessStep,
        StartStep {

    private final ModuleProvider<CoreServiceInternal> moduleProvider;

    private Activity activity;

    private ResultHandler<InitStartupFlowErrorResult> errorHandler;
    private ResultHandler<InitStartupFlowSuccessResult> successHandler;

    public InitStartupFlowBuilder(ModuleProvider<CoreServiceInternal> moduleProvider) {
        this.moduleProvider = moduleProvider;
    }

    @Override
    public InitStartupFlowSuccessStep activity(Activity activity) {
        this.activity = activity;

        return this;
    }

    @Override
    public StartStep onError(ResultHandler<InitStartupFlowErrorResult> errorHandler) {
        // A null argument is replaced with the no-op handleError, so the core module gets a
        // non-null error handler whenever onError was called.
        this.errorHandler = (errorHandler == null) ? InitStartupFlowBuilder::handleError : errorHandler;

        return this;
    }

    @Override
    public InitStartupFlowErrorStep onSuccess(ResultHandler<InitStartupFlowSuccessResult> successHandler) {
        this.successHandler = (successHandler == null) ? InitStartupFlowBuilder::handleSuccess : successHandler;

        return this;
    }

    @Override
    public void start() {
        // Only the activity is checked, so if onSuccess or onError was never called, that handler
        // is passed on as null. A null activity throws before any module is created.
        if (this.activity != null) {
            CoreServiceInternal coreModule = this.moduleProvider.create(this.activity);
            coreModule.initStartupFlow(this.activity, this.successHandler, this.errorHandler);
        } else {
            throw new IllegalArgumentException("Context cannot be null.");
        }

    }

    // Default handler used when no error handler is given; ignores the result.
    public static void handleError(InitStartupFlowErrorResult result) {
    }

    // Default handler used when no success handler is given; ignores the result.
    public static void handleSuccess(InitStartupFlowSuccessResult result) {
    }

}
