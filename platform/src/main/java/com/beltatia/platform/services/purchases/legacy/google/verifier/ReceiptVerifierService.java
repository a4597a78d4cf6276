package com.beltatia.platform.services.purchases.legacy.google.verifier;

import java.util.Map;

import dorsavan.ads.ApiResponse;
import dorsavan.ads.Body;
import dorsavan.ads.Continuation2;
import dorsavan.ads.HeaderMap;
import dorsavan.ads.Post;
import dorsavan.ads.QueryMap;
import dorsavan.ads.Url;

public interface ReceiptVerifierService {
    /**
     * Posts the body to the url argument. ReceiptVerifier passes its server address with the
     * receipts path appended, and the result comes through the continuation.
     */
    @Post
    Object validateReceipt(@Url String url, @QueryMap Map<String, String> queryParameters, @HeaderMap Map<String, String> headers, @Body ReceiptVerifierBody body, Continuation2<? super ApiResponse<ReceiptVerifierResponse>> continuation2);
}
