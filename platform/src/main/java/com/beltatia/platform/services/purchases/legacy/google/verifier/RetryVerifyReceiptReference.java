package com.beltatia.platform.services.purchases.legacy.google.verifier;

import dorsavan.host.ik0;
import dorsavan.host.jj0;
import dorsavan.host.tb2;

// Bound reference to ReceiptVerifier.retryVerifyReceipt of the given verifier.
final class RetryVerifyReceiptReference extends ik0 implements jj0 {
    public RetryVerifyReceiptReference(Object verifier) {
        // The 1, the method name and the JVM descriptor describe retryVerifyReceipt(RetryInfo).
        // They must be changed together with that method's name or parameters.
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
        return tb2.a;
    }
}
