/*
 * Declares the Retrofit endpoint that posts a receipt for verification; ServiceFactory builds its
 * implementation.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier;

import java.util.Map;
import retrofit2.Response;
import retrofit2.http.Body;
import kotlin.coroutines.Continuation;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;


public interface ReceiptVerifierService {
    /**
     * The url argument sets the target, and the caller supplies the query, the headers and the
     * JSON body; the trailing Continuation lets a coroutine await the HTTP Response.
     */
    @POST
    Object validateReceipt(@Url String url, @QueryMap Map<String, String> queryParameters, @HeaderMap Map<String, String> headers, @Body ReceiptVerifierBody body, Continuation<? super Response<ReceiptVerifierResponse>> continuation2);
}
