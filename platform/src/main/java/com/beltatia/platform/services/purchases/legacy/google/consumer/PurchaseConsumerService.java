package com.beltatia.platform.services.purchases.legacy.google.consumer;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.Response;
import kotlin.coroutines.Continuation;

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
    @POST("v1/google/purchase/consume")
    Object consumePurchase(
            @QueryMap Map<String, String> queryMap,
            @HeaderMap Map<String, String> headers,
            @Body PurchaseConsumerRequestBody body,
            Continuation<? super Response<PurchaseConsumerRequestBody>> continuation);
}
