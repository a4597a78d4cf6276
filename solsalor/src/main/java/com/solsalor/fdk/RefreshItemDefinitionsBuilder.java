/*
 * Holds the item definitions to refresh, fixed at construction, plus success and error handlers
 * set through chained steps in the order onSuccess, onError, start. start forwards all three to
 * the billing module's refreshItemDefinitionsInternal.
 */
package com.solsalor.fdk;

import com.solsalor.fdk.step.RefreshItemDefinitionsErrorStep;
import com.solsalor.fdk.step.RefreshItemDefinitionsSuccessStep;
import com.solsalor.fdk.step.StartStep;

import java.util.List;

public class RefreshItemDefinitionsBuilder implements RefreshItemDefinitionsErrorStep,
        RefreshItemDefinitionsSuccessStep, StartStep {

    /**
     * Stored as the given reference and passed on unchanged; start does not check it for null or
     * empty.
     */
    private final List<ItemDefinition> itemDefinitions;
    private final BillingServiceInternal billingModule;

    private ResultHandler<RefreshItemDefinitionsSuccessResult> successHandler;
    private ResultHandler<RefreshItemDefinitionsErrorResult> errorHandler;

    public RefreshItemDefinitionsBuilder(BillingServiceInternal billingModule,
                                         List<ItemDefinition> itemDefinitions) {
        this.billingModule = billingModule;
        this.itemDefinitions = itemDefinitions;
    }

    @Override
    public StartStep onError(ResultHandler<RefreshItemDefinitionsErrorResult> errorHandler) {
        this.errorHandler = errorHandler;

        return this;
    }

    @Override
    public RefreshItemDefinitionsErrorStep onSuccess(ResultHandler<RefreshItemDefinitionsSuccessResult> successHandler) {
        this.successHandler = successHandler;

        return this;
    }

    @Override
    public void start() {
        // Handlers have no no-op fallback here. A null or unset success handler throws first, then
        // an unset error handler, and in either case the billing module is not called.
        if (this.successHandler == null) {
            throw new IllegalArgumentException("SuccessHandler cannot be null.");
        } else if (this.errorHandler == null) {
            throw new IllegalArgumentException("ErrorHandler cannot be null.");
        } else {
            this.billingModule.refreshItemDefinitionsInternal(
                    this.itemDefinitions,
                    this.successHandler,
                    this.errorHandler);
        }
    }

}
