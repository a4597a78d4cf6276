/*
 * Collects success and error handlers for a query of incomplete purchases and passes them to the
 * billing module's queryIncompletePurchasesInternal when start runs. The setter return types put
 * onSuccess before onError and then start. A null handler given to either setter becomes a private
 * no-op, so that result is ignored rather than sent to null.
 */
package com.solsalor.fdk;

import com.solsalor.fdk.step.QueryIncompletePurchasesErrorStep;
import com.solsalor.fdk.step.QueryIncompletePurchasesSuccessStep;
import com.solsalor.fdk.step.StartStep;

public class QueryIncompletePurchasesBuilder implements QueryIncompletePurchasesErrorStep,
        QueryIncompletePurchasesSuccessStep, StartStep {

    private final BillingServiceInternal billingModule;

    private ResultHandler<QueryIncompletePurchasesSuccessResult> successHandler;
    private ResultHandler<QueryIncompletePurchasesErrorResult> errorHandler;

    public QueryIncompletePurchasesBuilder(BillingServiceInternal billingModule) {
        this.billingModule = billingModule;
    }

    @Override
    public StartStep onError(ResultHandler<QueryIncompletePurchasesErrorResult> errorHandler) {
        this.errorHandler = (errorHandler == null) ? QueryIncompletePurchasesBuilder::handleError : errorHandler;

        return this;
    }

    @Override
    public QueryIncompletePurchasesErrorStep onSuccess
            (ResultHandler<QueryIncompletePurchasesSuccessResult> successHandler) {
        this.successHandler = (successHandler == null) ? QueryIncompletePurchasesBuilder::handleSuccess : successHandler;

        return this;
    }

    @Override
    public void start() {
        // Nothing is checked here, so a handler whose setter was never called is handed to the
        // billing module as null. This differs from passing null to the setter, which installs the
        // no-op.
        this.billingModule.queryIncompletePurchasesInternal(this.successHandler, this.errorHandler);
    }

    // Default handler used when no error handler is given; ignores the result.
    private static void handleError(QueryIncompletePurchasesErrorResult result) {
    }

    // Default handler used when no success handler is given; ignores the result.
    private static void handleSuccess(QueryIncompletePurchasesSuccessResult result) {
    }

}
