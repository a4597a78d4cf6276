/*
 * Passes an APS bid result to a key-value callback. A successful bid's response goes under
 * "amazon_ad_response" and a failed bid's error goes under "amazon_ad_error". Nothing is passed
 * for a null bid or a null payload.
 */
package adsmanager.core.mediation.max;

import adsmanager.core.mediation.aps.ApsBid;

import kotlin.jvm.functions.Function2;

public final class MaxApsAttach {
    public static final MaxApsAttach INSTANCE = new MaxApsAttach();
    private static final String KEY_ERROR = "amazon_ad_error";
    private static final String KEY_RESPONSE = "amazon_ad_response";

    private MaxApsAttach() {
    }

    public final void apply(ApsBid apsBid, Function2 function2) {
        function2.getClass();
        if (apsBid == null) {
            return;
        }
        // At most one key is written per call.
        if (apsBid.isSuccess()) {
            Object response = apsBid.getResponse();
            if (response != null) {
                function2.invoke(KEY_RESPONSE, response);
                return;
            }
            return;
        }
        Object error = apsBid.getError();
        if (error != null) {
            function2.invoke(KEY_ERROR, error);
        }
    }
}
