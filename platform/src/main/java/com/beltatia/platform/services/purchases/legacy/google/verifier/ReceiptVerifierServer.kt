/*
 * Sends a receipt to the verifier service and reduces the HTTP outcome to one of three codes:
 * success, keep trying, or failure. verify first requires the player and tenant id headers in the
 * shared platform headers. It then passes the receipt, a comma-joined service list, those headers
 * and the body to the service, and classifies the result by status code. getErrorMessage builds
 * the text for non-success results from the JSON error body, and any exception becomes keep
 * trying.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier

import com.eldatec.libs.core.Logger
import com.beltatia.platform.core.PlatformNetworking
import org.json.JSONObject
import java.util.Collections

class ReceiptVerifierServer(
    private val verifierService: ReceiptVerifierService = ServiceFactory.INSTANCE.receiptVerifierService
) {

    /**
     * Joins the "message" and "description" fields with ". ". optString returns an empty string
     * for a missing key, so a null body yields only the separator.
     */
    private fun getErrorMessage(rawResponse: String?): String {
        val response = JSONObject(rawResponse ?: "{}")
        return response.optString("message") + ". " + response.optString("description")
    }

    suspend fun verify(receiptData: String,
               enabledServices: Set<String>,
               body: ReceiptVerifierBody): ReceiptVerifierResult {


        return try {
            // If we dont have the headers yet, give up the request
            if (!PlatformNetworking.INSTANCE.platformHeaders.containsKey("Wildlife-Platform-Player-Id")
                || !PlatformNetworking.INSTANCE.platformHeaders.containsKey("Wildlife-Platform-Tenant-Id") ) {
                Logger.warn(this, "Platform Headers were not found")
                ReceiptVerifierResult(code = VerifierResultCode.KEEP_TRYING)
            } else {

                // The whole set becomes one map entry, e.g. {"a","b"} gives "a,b", and an empty
                // set gives an empty value.
                val services = Collections.singletonMap(
                    "enabled_services",
                    enabledServices.joinToString(",")
                )

                val apiResponse = verifierService.validateReceipt(receiptData, services, PlatformNetworking.INSTANCE.platformHeaders, body)

                val statusCode = apiResponse.raw().code
                val response = apiResponse.body()
                val rawResponse = apiResponse.errorBody()

                Logger.log(this, "Validation result: code=%d, response=%s", statusCode, response.toString())
                // A 200 with a null body falls through to the else branch and, since 200 is
                // neither 403 nor 5xx, ends as FAILURE with errorCode 200.
                if (statusCode == 200 && response != null) {
                    ReceiptVerifierResult(code = VerifierResultCode.SUCCESS, response = response)
                } else {
                    // A 403 or a server error counts as transient and is retried. Any other code,
                    // e.g. 404, is final and its status is carried as errorCode.
                    if (statusCode == 403 || statusCode >= 500) {
                        val errorMessage = getErrorMessage(rawResponse?.string())
                        Logger.warn(this, errorMessage)
                        ReceiptVerifierResult(code = VerifierResultCode.KEEP_TRYING, errorMessage = errorMessage)
                    } else {
                        val errorMessage = getErrorMessage(rawResponse?.string())
                        Logger.warn(this, errorMessage)
                        ReceiptVerifierResult(code = VerifierResultCode.FAILURE, errorMessage = errorMessage, errorCode = statusCode)
                    }

                }
            }
        } catch (ex: Exception) {
            // This also covers a malformed error body, because JSONObject throws JSONException on
            // text it cannot parse, so that case is retried too.
            Logger.warn(this, "Exception: %s", ex.message)
            ReceiptVerifierResult(code = VerifierResultCode.KEEP_TRYING)
        }
    }
}
