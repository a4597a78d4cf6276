/*
 * Collects a context and result handlers through step interfaces and starts application setup on
 * the core module. context, onSuccess and onError each store a value and return this same object
 * as the next step, and start checks the context before asking the provider for a core module
 * built from it. Handlers passed as null become no-ops.
 */
package com.solsalor.fdk;

import android.content.Context;

import com.solsalor.fdk.step.InitContextStep;
import com.solsalor.fdk.step.InitErrorStep;
import com.solsalor.fdk.step.InitSuccessStep;
import com.solsalor.fdk.step.StartStep;

class InitBuilder implements
        InitContextStep,
        StartStep,
        InitSuccessStep,
        InitErrorStep {

    /**
     * Must be set before start, which throws IllegalArgumentException while it is still null.
     */
    private Context context;
    private ResultHandler<InitSuccessResult> successHandler;
    private ResultHandler<InitErrorResult> errorHandler;
    private final ModuleProvider<CoreServiceInternal> coreModuleModuleProvider;

    public InitBuilder(ModuleProvider<CoreServiceInternal> coreServiceProvider) {
        this.coreModuleModuleProvider = coreServiceProvider;
    }

    @Override
    public InitSuccessStep context(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public StartStep onError(ResultHandler<InitErrorResult> errorHandlerCallback) {
        // A null callback is replaced by the no-op handleInitError, so a caller can skip its own
        // handler by passing null.
        this.errorHandler = errorHandlerCallback == null ? InitBuilder::handleInitError : errorHandlerCallback;
        return this;
    }

    @Override
    public InitErrorStep onSuccess(ResultHandler<InitSuccessResult> successHandlerCallback) {
        this.successHandler = successHandlerCallback == null ? InitBuilder::handleInitSuccess : successHandlerCallback;
        return this;
    }

    @Override
    public void start() {
        if (context != null) {
            // The same context both creates the module and goes into initApplication; a handler
            // whose step was never called is still null when passed on.
            coreModuleModuleProvider.create(context).initApplication(this.context, successHandler, errorHandler);
        } else {
            throw new IllegalArgumentException("Context cannot be null.");
        }
    }

    /**
     * No-op default installed by onError and onSuccess when they receive null.
     */
    private static void handleInitError(InitErrorResult initErrorResult) {
    }

    private static void handleInitSuccess(InitSuccessResult initSuccessResult) {
    }

}
