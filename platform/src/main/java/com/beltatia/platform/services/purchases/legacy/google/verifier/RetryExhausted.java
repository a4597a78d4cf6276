/*
 * Give-up callback that retryVerifyReceipt hands to RetryHelper. Invoking it calls onException on
 * the listener carried by the retry info, with a fixed message, and returns Unit. Through the
 * wrapper built in verifyReceipt, this also stops that purchase's task.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;


// Reports a failed validation to the listener once retrying gave up.
final class RetryExhausted extends Lambda implements Function0 {
    final ValidateReceiptTask.RetryInfo info;

    public RetryExhausted(ValidateReceiptTask.RetryInfo info) {
        super(0);
        this.info = info;
    }

    public final void notifyFailure() {
        info.getListener()
                .onException(new Exception("The SDK was not able to validate the receipt and it was not able to fix this by retrying. It will try again on the next session or when RestorePurchases is called"));
    }

    @Override
    public Object invoke() {
        notifyFailure();
        return Unit.INSTANCE;
    }
}
