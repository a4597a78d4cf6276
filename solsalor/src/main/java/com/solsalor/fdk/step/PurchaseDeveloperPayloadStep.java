/*
 * Purchase chain step: takes the developer payload, then the success handler.
 */
package com.solsalor.fdk.step;

public interface PurchaseDeveloperPayloadStep {
    PurchaseSuccessStep developerPayload(String developerPayload);
}
