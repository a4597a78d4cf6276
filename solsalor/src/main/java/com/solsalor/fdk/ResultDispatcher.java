/*
 * One object acts as either a module factory or a result handler, with its behaviour chosen by the
 * integer selector given at construction. As a provider, selector 2 creates the billing module and
 * any other value creates the core module. As a handler, selectors 0, 1, 4, 5 and 6 route to
 * static init handlers, and any other value routes to the startup-flow error handler.
 */
package com.solsalor.fdk;

import android.content.Context;

public final class ResultDispatcher implements ResultHandler, ModuleProvider {
    public final int selector;

    public ResultDispatcher(int i) {
        this.selector = i;
    }

    @Override
    public final Object create(Context context) {
        switch (this.selector) {
            case 2:
                return FlexionBridge.createBillingModule(context);
            default:
                return FlexionBridge.createCoreModule(context);
        }
    }

    @Override
    public final void accept(Object obj) {
        // The argument is cast to the result type of the chosen handler, so passing a different
        // type throws ClassCastException; for example, selector 6 needs an
        // InitStartupFlowSuccessResult.
        switch (this.selector) {
            case 0:
                BillingServiceInitBuilder.handleInitSuccess((BillingServiceInitSuccessResult) obj);
                return;
            case 1:
                BillingServiceInitBuilder.handleInitError((BillingServiceInitErrorResult) obj);
                return;
            case 4:
                InitBuilder.handleInitError((InitErrorResult) obj);
                return;
            case 5:
                InitBuilder.handleInitSuccess((InitSuccessResult) obj);
                return;
            case 6:
                InitStartupFlowBuilder.handleSuccess((InitStartupFlowSuccessResult) obj);
                return;
            default:
                InitStartupFlowBuilder.handleError((InitStartupFlowErrorResult) obj);
                return;
        }
    }
}
