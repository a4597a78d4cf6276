package com.beltatia.platform.services.purchases.legacy.google.consumer;

import java.util.Map;

import dorsavan.ads.el1;
import dorsavan.ads.ip1;
import dorsavan.ads.jw;
import dorsavan.ads.nk;
import dorsavan.ads.tn0;
import dorsavan.ads.vf1;

/**
 * Interface that defines the methods for communicating with Google receipt storage.
 */
public interface PurchaseConsumerService {

    /**
     * Sends a request to consume a purchase.
     *
     * @param queryMap     The query map parameters.
     * @param headers      The headers for the request.
     * @param body         The body of the request.
     * @param continuation The continuation receiving the response.
     * @return The result of the suspending request.
     */
    @vf1("v1/google/purchase/consume")
    Object consumePurchase(
            @el1 Map<String, String> queryMap,
            @tn0 Map<String, String> headers,
            @nk PurchaseConsumerRequestBody body,
            jw<? super ip1<PurchaseConsumerRequestBody>> continuation);
}
