/*
 * Asks a receipts service to consume a Google purchase and turns the outcome into a
 * PurchaseConsumerResult. consumePurchase first checks that the tenant id and the player and
 * tenant identity headers are present. It then posts the tenant id, SKU and token as JSON and
 * suspends until the callback-based networking layer delivers its final response. Missing
 * identity, a transport failure and 5xx replies give KEEP_TRYING, 2xx gives SUCCESS, and 429 or
 * any other status gives FAILURE.
 */
package com.beltatia.platform.services.purchases.google.consumer

import com.google.gson.Gson
import com.eldatec.libs.core.Logger
import com.beltatia.platform.api.networking.HttpMethod
import com.beltatia.platform.api.networking.Networking
import com.beltatia.platform.api.networking.NetworkingRequest
import com.beltatia.platform.api.networking.NetworkingRequestOptions
import com.beltatia.platform.api.networking.NetworkingResponse
import com.beltatia.platform.services.networking.NetworkingInternal
import com.beltatia.platform.services.networking.NetworkingOutcomesKt
import com.beltatia.platform.services.purchases.google.GooglePurchase
import java.net.HttpURLConnection
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject

/**
 * Calls the Receipts Platform Service to consume purchases.
 */
internal class PurchaseConsumerServer(
    private val tenantId: () -> String,
    private val networking: () -> Networking,
    private val gson: Gson = Gson(),
) {
    suspend fun consumePurchase(purchase: GooglePurchase): PurchaseConsumerResult {
        val networking = networking()
        val tenantId = tenantId.invoke()
        // No request is sent here; the networking-side check fails only for a NetworkingInternal
        // that lacks one of the two identity headers, so an empty tenant id is the other way in.
        if (!networking.hasIdentity() || tenantId.isEmpty()) {
            Logger.warn(this, "Platform Headers were not found")

            return PurchaseConsumerResult(
                PurchaseConsumerResultCode.KEEP_TRYING,
                "Platform Headers were not found",
                HttpURLConnection.HTTP_BAD_REQUEST,
            )
        }
        val request = NetworkingRequest(
            method = HttpMethod.POST,
            url = URL,
            body = gson.toJson(PurchaseConsumerRequestBody(tenantId, purchase.sku, purchase.token)).toByteArray(Charsets.UTF_8),
            options = OPTIONS,
        )
        // The send callback resumes the coroutine with the final response, which turns the
        // callback API into a suspending call.
        val response: NetworkingResponse = suspendCancellableCoroutine { continuation ->
            networking.send(request) { continuation.resume(NetworkingOutcomesKt.getFinalResponse(it)) }
        }
        // A status of zero or below means no HTTP reply arrived, so the request is retryable and
        // no status code is recorded.
        if (response.statusCode <= 0) {
            "Unexpected exception: ${response.errorMessage}".let {
                Logger.warn(this, it)
                return PurchaseConsumerResult(PurchaseConsumerResultCode.KEEP_TRYING, errorMessage = it)
            }
        }
        val responseBody = response.body?.let { String(it, Charsets.UTF_8) }
        Logger.log(this, "Purchase consume: code=%d, response=%s", response.statusCode, responseBody)
        // Branch order matters: 5xx is tested before 429, so 503 gives KEEP_TRYING, 429 gives
        // FAILURE with a fixed message, and 404 gives FAILURE with the server's "Err" text.
        return when {
            response.statusCode in 200..299 -> {
                PurchaseConsumerResult(PurchaseConsumerResultCode.SUCCESS)
            }

            response.statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                val errorMessage = getErrorMessage(responseBody)
                Logger.warn(this, errorMessage)
                PurchaseConsumerResult(
                    PurchaseConsumerResultCode.KEEP_TRYING,
                    errorMessage,
                    response.statusCode,
                )
            }

            response.statusCode == 429 -> {
                Logger.warn(this, "Rate limit exceeded")
                PurchaseConsumerResult(
                    PurchaseConsumerResultCode.FAILURE,
                    "Rate limit exceeded",
                    response.statusCode,
                )
            }

            else -> {
                val errorMessage = getErrorMessage(responseBody)
                Logger.warn(this, errorMessage)
                PurchaseConsumerResult(
                    PurchaseConsumerResultCode.FAILURE,
                    errorMessage,
                    response.statusCode,
                )
            }
        }
    }

    /**
     * A null body is parsed as "{}", so optString returns an empty string; a body that is not a
     * JSON object yields a message built from the parse exception instead.
     */
    private fun getErrorMessage(responseBody: String?): String {
        return try {
            JSONObject(responseBody ?: "{}").optString("Err")
        } catch (e: JSONException) {
            Logger.warn(this, e.message)
            "Unexpected exception: ${e.message}"
        }
    }

    private fun Networking.hasIdentity(): Boolean {
        // Only a NetworkingInternal exposes platform headers; any other Networking, or a null
        // header list, counts as having identity.
        return (this as? NetworkingInternal)?.platformHeaders()?.map { it.name }?.let {
            it.contains("Wildlife-Platform-Player-Id") &&
                it.contains("Wildlife-Platform-Tenant-Id")
        } ?: true
    }

    private companion object {
        /**
         * A system property can override the base URL, and the consume path is appended to it; one
         * backoff attempt leaves retrying to callers that act on KEEP_TRYING.
         */
        private val URL = System.getProperty("purchases.receiptsStorage", "https://receipts-storage.example") + "/v1/google/purchase/consume"
        private val OPTIONS =
            NetworkingRequestOptions(
                exponentialBackoffMaxAttempts = 1,
                enablePlatformHeaders = true,
            )
    }
}
