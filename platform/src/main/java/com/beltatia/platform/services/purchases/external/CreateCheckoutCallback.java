package com.beltatia.platform.services.purchases.external;

import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.networking.NetworkingError;
import com.beltatia.platform.api.networking.NetworkingResponse;
import com.beltatia.platform.services.networking.NetworkingOutcomesKt;

import dorsavan.ads.jj0;
import dorsavan.ads.lz0;
import dorsavan.ads.tb2;

final class CreateCheckoutCallback extends lz0 implements jj0 {
    final jj0 onFailure;
    final ExternalCheckoutApi api;
    final jj0 onSuccess;

    public CreateCheckoutCallback(jj0 onFailure, ExternalCheckoutApi externalCheckoutApi, jj0 onSuccess) {
        super(1);
        this.onFailure = onFailure;
        this.api = externalCheckoutApi;
        this.onSuccess = onSuccess;
    }

    @Override
    public Object invoke(Object obj) {
        invoke((Outcome) obj);
        return tb2.a;
    }

    public final void invoke(Outcome<NetworkingResponse, ? extends NetworkingError> outcome) {
        boolean failed = outcome instanceof Outcome.Failure;
        ExternalCheckoutApi externalCheckoutApi = this.api;
        if (failed) {
            jj0 failureCallback = this.onFailure;
            int statusCode = ((NetworkingError) ((Outcome.Failure) outcome).getError()).getResponse().getStatusCode();
            byte[] body = ((NetworkingError) ((Outcome.Failure) outcome).getError()).getResponse().getBody();
            failureCallback.invoke(statusCode + ": " + externalCheckoutApi.errorMessageOf(body));
            return;
        }
        NetworkingResponse finalResponse = NetworkingOutcomesKt.getFinalResponse(outcome);
        CheckoutResponse parse = externalCheckoutApi.parse(finalResponse.getBody());
        String checkoutUrl = null;
        String url = parse == null ? null : parse.getUrl();
        if (!(url == null || url.length() == 0)) {
            checkoutUrl = url;
        }
        if (checkoutUrl != null) {
            this.onSuccess.invoke(parse);
        } else {
            this.onFailure.invoke(finalResponse.getStatusCode() + ": the checkout answer carried no URL.");
        }
    }
}
