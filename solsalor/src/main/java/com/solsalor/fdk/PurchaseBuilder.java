/*
 * Gathers a developer payload and success and error handlers for one item purchase, then passes
 * them to the billing module's purchaseInternal together with the activity and item definition
 * given at construction. The setters return the next step interface, giving the order
 * developerPayload, onSuccess, onError, start. Null handlers are stored as given and rejected only
 * when start runs.
 */
package com.solsalor.fdk;

import android.app.Activity;

import com.solsalor.fdk.step.PurchaseDeveloperPayloadStep;
import com.solsalor.fdk.step.PurchaseErrorStep;
import com.solsalor.fdk.step.PurchaseSuccessStep;
import com.solsalor.fdk.step.StartStep;

public class PurchaseBuilder implements PurchaseDeveloperPayloadStep, PurchaseErrorStep, PurchaseSuccessStep,
        StartStep {

    private final Activity currentActivity;
    private final ItemDefinition itemDefinition;
    private final BillingServiceInternal billingModule;

    private String developerPayload;

    private ResultHandler<PurchaseSuccessResult> successHandler;
    private ResultHandler<PurchaseErrorResult> errorHandler;

    public PurchaseBuilder(BillingServiceInternal billingModule, Activity currentActivity, ItemDefinition itemDefinition) {
        this.billingModule = billingModule;
        this.currentActivity = currentActivity;
        this.itemDefinition = itemDefinition;
    }

    @Override
    public PurchaseSuccessStep developerPayload(String developerPayload) {
        this.developerPayload = developerPayload;

        return this;
    }

    @Override
    public StartStep onError(ResultHandler<PurchaseErrorResult> errorHandler) {
        this.errorHandler = errorHandler;

        return this;
    }

    @Override
    public PurchaseErrorStep onSuccess(ResultHandler<PurchaseSuccessResult> successHandler) {
        this.successHandler = successHandler;

        return this;
    }

    @Override
    public void start() {
        // Checks run in the order activity, success handler, error handler, so the first missing
        // one decides the exception message; nothing reaches the billing module unless all three
        // are set.
        if (this.currentActivity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        } else if (this.successHandler == null) {
            throw new IllegalArgumentException("SuccessHandler cannot be null.");
        } else if (this.errorHandler == null) {
            throw new IllegalArgumentException("ErrorHandler cannot be null.");
        } else {
            // A missing payload becomes an empty string, so purchaseInternal never receives null
            // for it; the field itself is overwritten, so a later start call also sees the empty
            // string.
            this.developerPayload = this.developerPayload == null ? "" : this.developerPayload;

            this.billingModule.purchaseInternal(
                    this.currentActivity,
                    this.itemDefinition,
                    this.developerPayload,
                    this.successHandler,
                    this.errorHandler);
        }
    }

}
