/*
 * Sends one consume request for a purchase and turns the HTTP outcome into the
 * PurchaseConsumerResult that PurchaseConsumer branches on. consumePurchase checks the shared
 * platform headers and builds the body from the tenant header and the purchase. It then maps the
 * status code to SUCCESS, FAILURE or KEEP_TRYING. getErrorMessage extracts error text from a JSON
 * error body, and any exception becomes KEEP_TRYING so the caller retries.
 */
package com.beltatia.platform.services.purchases.legacy.google.consumer

import com.eldatec.libs.core.Logger
import com.beltatia.platform.core.PlatformNetworking
import com.beltatia.platform.services.purchases.legacy.google.GooglePurchase
import org.json.JSONException
import org.json.JSONObject

class PurchaseConsumerServer(
    private val purchaseConsumerService: PurchaseConsumerService = ServiceFactory.INSTANCE.purchaseConsumerService
) {

    /**
     * Returns the Err field of the body. A null body is parsed as an empty object, and invalid
     * JSON yields a message built from the parse error instead of throwing.
     */
    private fun getErrorMessage(body: String?): String {
        return try {
            val json = JSONObject(body ?: "{}")
            json.optString("Err")
        } catch (e: JSONException) {
            Logger.warn(this, e.message)
            "Unexpected exception: ${e.message}"
        }
    }

    suspend fun consumePurchase(purchase: GooglePurchase): PurchaseConsumerResult {
        return try {
            val headers = PlatformNetworking.INSTANCE
            // If either the player-id or the tenant-id header is missing, no request is sent. The
            // result carries 400 with KEEP_TRYING, so the caller tries again later.
            if (!headers.platformHeaders.containsKey("Wildlife-Platform-Player-Id") ||
                !headers.platformHeaders.containsKey("Wildlife-Platform-Tenant-Id")
            ) {
                Logger.warn(this, "Platform Headers were not found")
                return PurchaseConsumerResult(
                    PurchaseConsumerResultCode.KEEP_TRYING,
                    "Platform Headers were not found",
                    400
                )
            }
            val requestBody = PurchaseConsumerRequestBody(
                tenantId = headers.platformHeaders["Wildlife-Platform-Tenant-Id"] ?: "",
                sku = purchase.sku,
                purchaseToken = purchase.token
            )
            val response = purchaseConsumerService.consumePurchase(
                hashMapOf(),
                headers.platformHeaders,
                requestBody
            )
            val errorBody = response.errorBody()
            val statusCode = response.code()
            Logger.log(
                this,
                "Purchase consume: code=%d, response=%s",
                statusCode,
                response.body().toString()
            )


            // Status codes map as follows: 2xx succeeds, 500 and above retries, 429 fails, and
            // anything else, such as 404 or a 3xx, fails with the parsed error text. For example,
            // 503 gives KEEP_TRYING with errorCode 503.
            when (statusCode) {
                in 200..299 -> {
                    PurchaseConsumerResult(
                        PurchaseConsumerResultCode.SUCCESS
                    )
                }

                in 500..Int.MAX_VALUE -> {
                    val error = getErrorMessage(errorBody?.string())
                    Logger.warn(this, error)
                    PurchaseConsumerResult(
                        PurchaseConsumerResultCode.KEEP_TRYING,
                        error,
                        statusCode
                    )
                }

                429 -> {
                    Logger.warn(this, "Rate limit exceeded")
                    PurchaseConsumerResult(
                        PurchaseConsumerResultCode.FAILURE,
                        "Rate limit exceeded",
                        statusCode
                    )
                }

                else -> {
                    val error = getErrorMessage(errorBody?.string())
                    Logger.warn(this, error)
                    PurchaseConsumerResult(
                        PurchaseConsumerResultCode.FAILURE,
                        error,
                        statusCode
                    )
                }
            }
        } catch (e: Exception) {
            // Exceptions, including those thrown by the service call, map to KEEP_TRYING with no
            // errorCode, which the consumer reports as 0.
            val error = "Unexpected exception: ${e.message}"
            Logger.warn(this, error)
            PurchaseConsumerResult(PurchaseConsumerResultCode.KEEP_TRYING, error)
        }
    }
}
