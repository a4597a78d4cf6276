/*
 * Adapts listener callbacks onto a JsonFuture. A response completes the future with its
 * JSONObject, and an error message completes it with an exception. The constructor that is used
 * fixes the mode. In mode 0, any IllegalStateException thrown by the future propagates to the
 * caller, while mode 1 catches and drops it.
 */
package dorsavan.host;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallbackAdapter implements JsonResponseListener {
    /**
     * 0 when built from a JsonRequest and 1 when built from a ResponseSource; onError and
     * onResponse branch on it.
     */
    public final int mode;
    public final JsonFuture callback;

    /**
     * The source is not kept; only the callback is stored.
     */
    public CallbackAdapter(ResponseSource source, JsonFuture callback) {
        mode = 1;
        this.callback = callback;
    }

    public CallbackAdapter(JsonRequest request, JsonFuture callback) {
        mode = 0;

        this.callback = callback;
        // A null request throws NullPointerException here, after callback is already assigned; the
        // request itself is not stored.
        Objects.requireNonNull(request);
    }

    @Override
    public final void onError(String errorMessage) {
        switch (mode) {
            case 0:
                com.facebook.gamingservices.u error = new com.facebook.gamingservices.u(errorMessage, 5);
                callback.setException(error);
                return;

            default:
                JsonFuture target = callback;
                try {
                    // A null message takes the constructor without a message text, so the
                    // exception carries no message.
                    if (errorMessage == null)
                        target.setException(new com.facebook.gamingservices.u(5));
                    else
                        target.setException(new com.facebook.gamingservices.u(errorMessage, 5));
                } catch (IllegalStateException ignored) {
                }
                return;
        }
    }

    @Override
    public final void onResponse(JSONObject response) {
        switch (mode) {
            case 0:
                callback.set(response);
                return;

            default:
                JsonFuture target = callback;

                try {
                    if (false) {
                        throw (JSONException) null;
                    }
                    target.set(response);

                } catch (IllegalStateException ignored) {
                } catch (JSONException e) {
                    target.setException(e);
                }
                return;
        }
    }
}
