/*
 * Turns the networking outcome of a checkout request into exactly one callback. A failure reports
 * its status code plus the message the api extracts from the error body. A success is parsed from
 * the final response and goes to onSuccess only when it carries a non-empty URL; otherwise
 * onFailure gets the status code with a fixed message.
 */
package com.beltatia.platform.services.purchases.external;

import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.networking.NetworkingError;
import com.beltatia.platform.api.networking.NetworkingResponse;
import com.beltatia.platform.services.networking.NetworkingOutcomesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;


final class CreateCheckoutCallback extends Lambda implements Function1 {
    final Function1 onFailure;
    final ExternalCheckoutApi api;
    final Function1 onSuccess;

    public CreateCheckoutCallback(Function1 onFailure, ExternalCheckoutApi externalCheckoutApi, Function1 onSuccess) {
        super(1);
        this.onFailure = onFailure;
        this.api = externalCheckoutApi;
        this.onSuccess = onSuccess;
    }

    @Override
    public Object invoke(Object obj) {
        // Bridges the untyped Function1 call to the typed overload; a non-Outcome argument fails
        // the cast with ClassCastException.
        invoke((Outcome) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(Outcome<NetworkingResponse, ? extends NetworkingError> outcome) {
        boolean failed = outcome instanceof Outcome.Failure;
        ExternalCheckoutApi externalCheckoutApi = this.api;
        if (failed) {
            Function1 failureCallback = this.onFailure;
            int statusCode = ((NetworkingError) ((Outcome.Failure) outcome).getError()).getResponse().getStatusCode();
            byte[] body = ((NetworkingError) ((Outcome.Failure) outcome).getError()).getResponse().getBody();
            // For example, status 404 with errorMessageOf returning "not found" yields "404: not
            // found".
            failureCallback.invoke(statusCode + ": " + externalCheckoutApi.errorMessageOf(body));
            return;
        }
        NetworkingResponse finalResponse = NetworkingOutcomesKt.getFinalResponse(outcome);
        CheckoutResponse parse = externalCheckoutApi.parse(finalResponse.getBody());
        String checkoutUrl = null;
        String url = parse == null ? null : parse.getUrl();
        // A null parse result, a null URL and an empty URL all leave checkoutUrl null, so each of
        // these routes to onFailure.
        if (!(url == null || url.length() == 0)) {
            checkoutUrl = url;
        }
        if (checkoutUrl != null) {
            // The whole parsed response is passed on, not just the URL.
            this.onSuccess.invoke(parse);
        } else {
            this.onFailure.invoke(finalResponse.getStatusCode() + ": the checkout answer carried no URL.");
        }
    }
}
