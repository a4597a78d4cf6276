/*
 * Reports a single generic failure to the listener held in the given RetryInfo, for the case where
 * retrying a receipt validation has run out.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;


final class RetryExhaustedAction extends Lambda implements Function0 {
    final ValidateReceiptTask.RetryInfo retryInfo;

    public RetryExhaustedAction(ValidateReceiptTask.RetryInfo retryInfo) {
        super(0);
        this.retryInfo = retryInfo;
    }

    @Override
    public Object invoke() {
        // Function0 must return a value, so invoke reports the failure and then returns Unit.
        this.notifyFailure();
        return Unit.INSTANCE;
    }

    public final void notifyFailure() {
        // The message tells the listener that validation will be tried again in a later session or
        // on a restore.
        this.retryInfo.getListener().onException((Exception)(new Exception("The SDK was not able to validate the receipt and it was not able to fix this by retrying. It will try again on the next session or when RestorePurchases is called")));
    }
}
