/*
 * Sorts a networking response that carries an error into one of three error kinds. Each kind keeps
 * the response and a message taken from its error message, with null read as empty. The
 * companion's outcomeOf is the entry point. It wraps a response with no error message as a
 * success. Otherwise it picks Timeout for status -2, Http for any positive status, and NoResponse
 * for everything else. The kinds differ in what equality covers: Http compares status and message,
 * NoResponse only the message, and any two Timeout instances are equal.
 */
package com.beltatia.platform.api.networking;

import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.PlatformError;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public interface NetworkingError extends PlatformError {

    // Qualified so that the singleton is read through the field's static type.
    Companion Companion = NetworkingError.Companion.INSTANCE;

    @PlatformBindingApi
    static void getResponse$annotations() {
    }

    /**
     * Each kind here returns the response that was passed to its constructor.
     */
    NetworkingResponse getResponse();

    // Error for a positive HTTP status code; the message is the response's error message.
    final class Http implements NetworkingError {

        private final NetworkingResponse response;
        private final String message;

        /**
         * Read from the stored response on every call rather than kept in a field.
         */
        public final int getStatusCode() {
            return this.getResponse().getStatusCode();
        }

        @java.lang.Override
        public final java.lang.String getMessage() {
            return this.message;
        }

        @java.lang.Override
        public NetworkingResponse getResponse() {
            return this.response;
        }

        public Http(NetworkingResponse response) {
            super();
            response.getClass();
            this.response = response;
            String errorMessage = this.getResponse().getErrorMessage();
            // A null error message becomes "", so getMessage never returns null.
            this.message = errorMessage != null ? errorMessage : "";
        }

        @Override
        public int hashCode() {
            // Only status and message feed the hash, matching equals; the rest of the response
            // plays no part.
            return this.getStatusCode() * 31 + this.getMessage().hashCode();
        }

        @Override
        public String toString() {
            return "Http(statusCode=" + this.getStatusCode() + ", message=" + this.getMessage() + ')';
        }

        @Override
        public boolean equals(Object other) {
            // Two Http errors with status 404 and the same message are equal even when their
            // responses differ in other respects.
            return other instanceof Http && this.getStatusCode() == ((Http)other).getStatusCode() && Intrinsics.areEqual(this.getMessage(), ((Http)other).getMessage());
        }
    }

    // Error for a response without a positive status code.
    final class NoResponse implements NetworkingError {

        private final NetworkingResponse response;
        private final String message;

        @java.lang.Override
        public final java.lang.String getMessage() {
            return this.message;
        }

        @Override
        public NetworkingResponse getResponse() {
            return this.response;
        }

        @PlatformBindingApi
        public static void getResponse$annotations() {
        }

        public NoResponse(NetworkingResponse response) {
            super();
            response.getClass();
            this.response = response;
            String errorMessage = this.getResponse().getErrorMessage();
            this.message = errorMessage != null ? errorMessage : "";
        }

        @Override
        public int hashCode() {
            // Only the message feeds the hash, matching equals, so two NoResponse errors with the
            // same message are equal.
            return this.getMessage().hashCode();
        }

        @Override
        public String toString() {
            return ("NoResponse(message=" + this.getMessage() + ")");
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof NoResponse && Intrinsics.areEqual(this.getMessage(), ((NoResponse)other).getMessage());
        }
    }

    /**
     * Error for a call that timed out, reported with status code -2.
     */
    final class Timeout implements NetworkingError {

        /**
         * outcomeOf compares the response status against this value to choose Timeout.
         */
        public static final int STATUS_CODE = -2;
        private final NetworkingResponse response;
        private final String message;
        public static final Companion Companion = new Companion(null);

        @java.lang.Override
        public final java.lang.String getMessage() {
            return this.message;
        }

        @java.lang.Override
        public NetworkingResponse getResponse() {
            return this.response;
        }

        @PlatformBindingApi
        public static void getResponse$annotations() {
        }

        public Timeout(NetworkingResponse response) {
            super();
            response.getClass();
            this.response = response;
            String errorMessage = this.getResponse().getErrorMessage();
            this.message = errorMessage != null ? errorMessage : "";
        }

        @Override
        public int hashCode() {
            // Uses a hash that is the same for every instance, consistent with equals treating any
            // two Timeouts as equal regardless of message.
            return Reflection.getOrCreateKotlinClass(Timeout.class).hashCode();
        }

        @Override
        public String toString() {
            return ("Timeout(message=" + this.getMessage() + ")");
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Timeout;
        }

        public static final class Companion {
            private Companion() {
                super();
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }

    /**
     * Holds outcomeOf; it is reached as NetworkingError.Companion through its single instance.
     */
    final class Companion {

        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        @PlatformBindingApi
        public final Outcome<NetworkingResponse, NetworkingError> outcomeOf(NetworkingResponse response) {
            response.getClass();
            Outcome result;
            // A null error message means success whatever the status. Otherwise: status 500 gives
            // Http, -2 gives Timeout, and 0 or -1 gives NoResponse.
            if (response.getErrorMessage() == null) {
                result = new Outcome.Success<>(response);
            } else if (response.getStatusCode() == Timeout.STATUS_CODE) {
                result = new Outcome.Failure<>(new Timeout(response));
            } else if (response.getStatusCode() > 0) {
                result = new Outcome.Failure<>(new Http(response));
            } else {
                result = new Outcome.Failure<>(new NoResponse(response));
            }

            return result;
        }
    }
}
