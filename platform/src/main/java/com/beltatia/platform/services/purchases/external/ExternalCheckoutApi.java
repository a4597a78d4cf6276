/*
 * Asks the receipts service for a checkout by POSTing a JSON request to the store's checkout path,
 * and passes either the parsed answer or an error string to the caller's callbacks. createCheckout
 * gets a Networking instance from the provider on each call and sends the UTF-8 body.
 * CreateCheckoutCallback then splits the outcome. A failure becomes "status: message", with the
 * message read from the error body. A success counts only if its parsed answer has a non-empty
 * URL. errorMessageOf and parse catch their own exceptions and fall back to a message or null.
 */
package com.beltatia.platform.services.purchases.external;

import com.eldatec.libs.core.Logger;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.networking.HttpMethod;
import com.beltatia.platform.api.networking.Networking;
import com.beltatia.platform.api.networking.NetworkingError;
import com.beltatia.platform.api.networking.NetworkingRequest;
import com.beltatia.platform.api.networking.NetworkingResponse;
import com.beltatia.platform.services.networking.NetworkingOutcomesKt;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.DefaultConstructorMarker;
import com.google.gson.Gson;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;

public final class ExternalCheckoutApi {

    private static final Companion Companion = new Companion(null);
    private static final String NO_ERROR_MESSAGE = "the checkout request failed with no message.";
    /**
     * Invoked on each createCheckout, so every request uses the Networking instance available at
     * that moment.
     */
    private final Function0 networkingProvider;
    private final Gson gson;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public ExternalCheckoutApi(Function0 networkingProvider, Gson gson) {
        this.networkingProvider = networkingProvider;
        this.gson = gson;
    }

    // Fills in a new JSON mapper when bit 2 of the mask is set.
    public ExternalCheckoutApi(Function0 networkingProvider, Gson gson, int mask, DefaultConstructorMarker marker) {
        this(networkingProvider, (mask & 2) != 0 ? new Gson() : gson);
    }

    public final void createCheckout(ExternalStore store, CheckoutRequest request,
                                     Function1 onSuccess, Function1 onFailure) {
        Networking networking = (Networking) networkingProvider.invoke();
        HttpMethod method = HttpMethod.POST;
        // The base address comes from the system property "purchases.receiptsStorage", or a fixed
        // default when it is unset; the store's checkout path is appended to it.
        String url = System.getProperty("purchases.receiptsStorage", "https://receipts-storage.example") + store.getCheckoutPath();
        String jsonBody = gson.toJson(request);
        // The request object is serialized with the same Gson used to read answers, and is sent as
        // UTF-8 bytes.
        byte[] bodyBytes = jsonBody.getBytes(Charsets.UTF_8);
        
        networking.send(
                new NetworkingRequest(method, url, CollectionsKt.emptyList(), CollectionsKt.emptyList(), bodyBytes),
                new CreateCheckoutCallback(onSuccess, onFailure)
        );
    }

    private final class CreateCheckoutCallback extends Lambda implements Function1 {
        private final Function1 onSuccess;
        private final Function1 onFailure;

        CreateCheckoutCallback(Function1 onSuccess, Function1 onFailure) {
            super(1);
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
        }

        /**
         * Exactly one of the two callbacks is called for each outcome.
         */
        public final void invoke(Outcome outcome) {
            if (outcome instanceof Outcome.Failure) {
                NetworkingError error = (NetworkingError) ((Outcome.Failure) outcome).getError();
                // For example, a 500 failure whose body has no usable message gives "500: the
                // checkout request failed with no message.".
                onFailure.invoke(error.getResponse().getStatusCode() + ": " +
                        errorMessageOf(error.getResponse().getBody()));
            } else {
                NetworkingResponse finalResponse = NetworkingOutcomesKt.getFinalResponse(outcome);
                CheckoutResponse response = parse(finalResponse.getBody());
                
                // A null answer, a missing URL or an empty URL all fall through to onFailure, even
                // with a successful status.
                if (response != null && response.getUrl() != null && !response.getUrl().isEmpty()) {
                    onSuccess.invoke(response);
                    return; 
                }
                
                // Example: status 200 with a body that does not parse gives "200: the checkout
                // answer carried no URL.".
                onFailure.invoke(finalResponse.getStatusCode() + ": the checkout answer carried no URL.");
            }
        }

        @Override
        public Object invoke(Object outcome) {
            invoke((Outcome) outcome);
            return Unit.INSTANCE;
        }
    }

    final String errorMessageOf(byte[] body) {
        try {
            Gson mapper = this.gson;
            // A null body is read as empty text.
            byte[] bytes = body == null ? new byte[0] : body;
            CheckoutErrorResponse checkoutErrorResponse = (CheckoutErrorResponse) mapper.fromJson(new String(bytes, Charsets.UTF_8), CheckoutErrorResponse.class);
            // When the body parses to no object, or to one without a message, NO_ERROR_MESSAGE is
            // returned.
            if (checkoutErrorResponse != null) {
                String errorMessage = checkoutErrorResponse.getErrorMessage();
                if (errorMessage != null) {
                    return errorMessage;
                }
            }
            return NO_ERROR_MESSAGE;
        } catch (Exception e) {
            Logger.warn(this, "Failed to read the checkout error answer.", e);
            // On a parse exception the exception's message is put into the returned text instead
            // of being rethrown.
            return "failed to deserialize error message " + e.getMessage();
        }
    }

    final CheckoutResponse parse(byte[] body) {
        try {
            Gson mapper = this.gson;
            byte[] bytes = body == null ? new byte[0] : body;
            // Malformed JSON returns null, which the callback treats as a missing URL.
            return (CheckoutResponse) mapper.fromJson(new String(bytes, Charsets.UTF_8), CheckoutResponse.class);
        } catch (Exception e) {
            Logger.warn(this, "Failed to read the checkout answer.", e);
            return null;
        }
    }
}
