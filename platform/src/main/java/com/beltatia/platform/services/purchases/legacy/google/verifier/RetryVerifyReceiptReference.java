/*
 * Function object that lets a ValidateReceiptTask call retryVerifyReceipt on the ReceiptVerifier
 * it was built with. The typed invoke casts the stored receiver and forwards the retry info. The
 * generic invoke casts its argument to RetryInfo and returns Unit.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;


// Bound reference to ReceiptVerifier.retryVerifyReceipt of the given verifier.
final class RetryVerifyReceiptReference extends FunctionReferenceImpl implements Function1 {
    public RetryVerifyReceiptReference(Object verifier) {
        super(1, verifier, ReceiptVerifier.class, "retryVerifyReceipt",
                "retryVerifyReceipt(Lcom/beltatia/platform/services/purchases/legacy/google/verifier/ValidateReceiptTask$RetryInfo;)V",
                0);
    }

    public final void invoke(ValidateReceiptTask.RetryInfo info) {
        ((ReceiptVerifier) receiver).retryVerifyReceipt(info);
    }

    @Override
    public Object invoke(Object o) {
        invoke((ValidateReceiptTask.RetryInfo) o);
        return Unit.INSTANCE;
    }
}
