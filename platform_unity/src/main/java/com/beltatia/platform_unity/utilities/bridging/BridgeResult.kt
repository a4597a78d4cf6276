/*
 * A Gson envelope for bridge calls. Its factories keep the success flag consistent with whichever
 * of value or error is set.
 */
package com.beltatia.platform_unity.utilities.bridging

import com.google.gson.annotations.SerializedName

data class BridgeResult<T, E : BridgeErrorPayload>(
    @SerializedName("success") val success: Boolean,
    @SerializedName("value") val value: T? = null,
    @SerializedName("error") val error: E? = null
) {
    companion object {
        /**
         * Returns a Unit success with no value, for calls that only need to report success.
         */
        fun succeeded(): BridgeResult<Unit, BridgeError> =
            BridgeResult(success = true)

        fun <T> succeeded(value: T): BridgeResult<T, BridgeError> =
            BridgeResult(success = true, value = value, error = null)

        /**
         * Wraps the code and message in a BridgeError, so callers do not have to build one
         * themselves.
         */
        fun <T> failed(code: String, message: String): BridgeResult<T, BridgeError> =
            BridgeResult(success = false, value = null, error = BridgeError(code = code, message = message))

        /**
         * Lets callers supply their own error payload type instead of BridgeError.
         */
        fun <T, E : BridgeErrorPayload> failed(payload: E): BridgeResult<T, E> =
            BridgeResult(success = false, value = null, error = payload)
    }
}
