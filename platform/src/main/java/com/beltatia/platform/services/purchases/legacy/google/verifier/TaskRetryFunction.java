/*
 * Wraps a bound reference to ReceiptVerifier.retryVerifyReceipt as a one-argument function, so
 * code that holds only a Function1 can start a retry for a given RetryInfo.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.Unit;


final class TaskRetryFunction extends FunctionReferenceImpl implements Function1 {
    public TaskRetryFunction(Object receiver) {
        // The receiver must be a ReceiptVerifier, because invoke casts it to that type.
        super(1, receiver, ReceiptVerifier.class, "retryVerifyReceipt", "retryVerifyReceipt(Lcom/beltatia/platform/services/purchases/legacy/google/verifier/ValidateReceiptTask$RetryInfo;)V", 0);
    }

    @Override
    public Object invoke(Object value) {
        // The untyped entry point casts its argument to RetryInfo, so any other type throws
        // ClassCastException.
        this.invoke((ValidateReceiptTask.RetryInfo)value);
        return Unit.INSTANCE;
    }

    public final void invoke(ValidateReceiptTask.RetryInfo retryInfo) {
        ((ReceiptVerifier)this.receiver).retryVerifyReceipt(retryInfo);
    }
}
