/*
 * Posts a receipt to a verification server and turns the HTTP outcome into a retry, success or
 * failure code. verify first checks that player and tenant identity headers are present, then
 * sends the request and suspends until the callback delivers the final response. A 200 with a
 * parsable body gives SUCCESS. Transport errors, unparsable 200 bodies, 403 and 5xx give
 * KEEP_TRYING, and any other status gives FAILURE with its code.
 */
package com.beltatia.platform.services.purchases.google.verifier

import com.google.gson.Gson
import com.eldatec.libs.core.Logger
import com.beltatia.platform.api.networking.HttpMethod
import com.beltatia.platform.api.networking.Networking
import com.beltatia.platform.api.networking.NetworkingQueryParameter
import com.beltatia.platform.api.networking.NetworkingRequest
import com.beltatia.platform.api.networking.NetworkingRequestOptions
import com.beltatia.platform.api.networking.NetworkingResponse
import com.beltatia.platform.services.networking.NetworkingInternal
import com.beltatia.platform.services.networking.NetworkingOutcomesKt
import com.beltatia.platform.services.purchases.legacy.google.verifier.VerifierResultCode
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import org.json.JSONObject

/**
 * networking is called once at the start of each verify, so every call uses whatever instance it
 * returns at that moment.
 */
internal class ReceiptVerifierServer(
    private val networking: () -> Networking,
    private val gson: Gson = Gson()
) {
    suspend fun verify(
        url: String,
        requiredConstants: Set<String>,
        body: ReceiptVerifierBody
    ): ReceiptVerifierResult {
        val networking = networking()

        // Without identity the request is never sent, and the result is KEEP_TRYING rather than
        // FAILURE.
        if (!networking.hasIdentity()) {
            Logger.warn(this, "Platform Headers were not found")
            return ReceiptVerifierResult(VerifierResultCode.KEEP_TRYING)
        }

        // All required services go into one parameter value, e.g. {a, b} gives
        // enabled_services=a,b; an empty set gives an empty value.
        val request = NetworkingRequest(
            method = HttpMethod.POST,
            url = url,
            queryParameters = listOf(
                NetworkingQueryParameter(
                    ENABLED_SERVICES_PARAMETER,
                    listOf(requiredConstants.joinToString(","))
                )
            ),
            body = gson.toJson(body).toByteArray(),
            options = OPTIONS
        )

        // Bridges the callback-based send into this coroutine; the callback's outcome is reduced
        // by getFinalResponse to the single response resumed here.
        val response = suspendCancellableCoroutine<NetworkingResponse> { continuation ->
            networking.send(request) {
                val foundProblem = NetworkingOutcomesKt.getFinalResponse(it)

                continuation.resume(foundProblem)
            }
        }

        // A status of zero or below is handled as a failed request before any body is read, and it
        // keeps the networking error message.
        if (response.statusCode <= 0) {
            Logger.warn(this, "Validation request failed: %s", response.errorMessage)
            return ReceiptVerifierResult(
                code = VerifierResultCode.KEEP_TRYING,
                errorMessage = response.errorMessage
            )
        }

        // The body may be absent, so responseBody can be null; both parsers below handle null.
        val responseBody = response.body?.toString(Charsets.UTF_8)

        Logger.log(
            this,
            "Validation result: code=%d, response=%s",
            response.statusCode,
            responseBody
        )

        return when (response.statusCode) {
            200 -> {
                val parsed = parseResponse(responseBody)

                if (parsed == null) {
                    Logger.warn(this, "Could not parse the validation response")
                    ReceiptVerifierResult(
                        code = VerifierResultCode.KEEP_TRYING
                    )
                } else {
                    ReceiptVerifierResult(
                        code = VerifierResultCode.SUCCESS,
                        response = parsed
                    )
                }
            }

            // A 403 is treated as retryable, so no errorCode is attached.
            403 -> getErrorMessage(responseBody).let { errorMessage ->
                Logger.warn(this, errorMessage)
                ReceiptVerifierResult(
                    code = VerifierResultCode.KEEP_TRYING,
                    errorMessage = errorMessage
                )
            }

            in (500..Int.MAX_VALUE) -> getErrorMessage(responseBody).let { errorMessage ->
                Logger.warn(this, errorMessage)
                ReceiptVerifierResult(
                    code = VerifierResultCode.KEEP_TRYING,
                    errorMessage = errorMessage
                )
            }

            else -> getErrorMessage(responseBody).let { errorMessage ->
                Logger.warn(this, errorMessage)
                // Every other status, e.g. 400, 404 or a 3xx, ends as FAILURE and carries the
                // status in errorCode.
                ReceiptVerifierResult(
                    code = VerifierResultCode.FAILURE,
                    errorMessage = errorMessage,
                    errorCode = response.statusCode
                )
            }
        }
    }

    /**
     * Builds "message. description" from a JSON object body, e.g.
     * {"message":"Bad","description":"x"} gives "Bad. x". Missing keys become empty strings, so a
     * null body or {} yields ". ". That is the same text returned when the body is not a JSON
     * object.
     */
    private fun getErrorMessage(body: String?) =
        try {
            JSONObject(body ?: "{}").run {
                "${optString("message")}. ${optString("description")}"
            }
        } catch (e: Exception) {
            Logger.warn(this, "Could not parse the validation error body.", e)
            ". "
        }

    /**
     * A null or blank body returns null without calling Gson, and Gson errors are logged and also
     * give null. verify turns either null into KEEP_TRYING.
     */
    private fun parseResponse(body: String?) = when {
        body.isNullOrBlank() -> null
        else ->
            try {
                gson.fromJson(body, ReceiptVerifierResponse::class.java)
            } catch (e: Exception) {
                Logger.warn(this, "Could not parse the validation response.", e)
                null
            }
    }

    // Without the platform headers of an internal networking the server cannot identify the player.
    private fun Networking.hasIdentity(): Boolean {
        // A networking that is not NetworkingInternal has no headers to inspect and counts as
        // identified. An internal one must carry both the player id and tenant id headers.
        val platformHeaders = (this as? NetworkingInternal)
            ?.platformHeaders()
            ?.map { it.name }
            ?: return true
        return "Wildlife-Platform-Player-Id" in platformHeaders &&
            "Wildlife-Platform-Tenant-Id" in platformHeaders
    }

    private companion object {
        private const val ENABLED_SERVICES_PARAMETER = "enabled_services"
        /**
         * At most two backoff attempts are made, and platform headers are enabled; these are the
         * same headers hasIdentity checks for.
         */
        private val OPTIONS = NetworkingRequestOptions(
            exponentialBackoffMaxAttempts = 2,
            enablePlatformHeaders = true,
        )
    }
}
