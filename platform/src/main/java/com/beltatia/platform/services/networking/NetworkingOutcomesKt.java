/*
 * Takes the response out of an outcome: the value on success, or the response carried by the error
 * on failure.
 */
package com.beltatia.platform.services.networking;

import kotlin.NoWhenBranchMatchedException;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.networking.NetworkingError;
import com.beltatia.platform.api.networking.NetworkingResponse;

public final class NetworkingOutcomesKt {
    public static final NetworkingResponse getFinalResponse(Outcome<NetworkingResponse, ? extends NetworkingError> outcome) {
        outcome.getClass();
        if (outcome instanceof Outcome.Success) {
            return (NetworkingResponse) ((Outcome.Success) outcome).getValue();
        }
        if (outcome instanceof Outcome.Failure) {
            return ((NetworkingError) ((Outcome.Failure) outcome).getError()).getResponse();
        }
        // Any Outcome that is neither Success nor Failure ends here with an exception.
        throw new NoWhenBranchMatchedException();
    }
}
