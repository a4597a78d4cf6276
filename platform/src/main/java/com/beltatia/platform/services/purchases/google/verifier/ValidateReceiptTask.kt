/*
 * Validates one Google purchase receipt against a remote verifier and reports the outcome to a
 * listener. startTask launches a coroutine that calls server.verify and then branches on the
 * result code. Success checks the response signature and copies its fields onto the purchase, and
 * failure reports an invalid receipt. Keep-trying results and thrown exceptions go to onRetry as a
 * RetryInfo. SyncData.finished is shared state: once it is set, later results are ignored.
 */
package com.beltatia.platform.services.purchases.google.verifier

import com.eldatec.libs.core.Logger
import com.beltatia.platform.api.purchases.ReceiptType
import com.beltatia.platform.services.purchases.StoreErrorType
import com.beltatia.platform.services.purchases.google.GooglePurchase
import com.beltatia.platform.services.purchases.legacy.google.verifier.VerifierResultCode
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ValidateReceiptTask(
        private val server: ReceiptVerifierServer,
        private val serverAddress: String,
        private val enabledServices: Set<String>,
        private val body: ReceiptVerifierBody,
        private val purchase: GooglePurchase,
        private val sync: SyncData,
        private val listener: ReceiptVerifier.ReceiptValidatorListener,
        private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
        private val onRetry: (RetryInfo) -> Unit
) {

    /**
     * Bundles what the onRetry callback needs to run validation again for this purchase, plus the
     * reason this attempt did not finish.
     */
    inner class RetryInfo(
            val sync: SyncData,
            val errorMessage: String,
            val purchase: GooglePurchase,
            val listener: ReceiptVerifier.ReceiptValidatorListener
    )

    companion object {
        /**
         * Encoded public key passed to Security.generatePublicKey to check the verifier's response
         * signature.
         */
        private const val SECURITY_KEY =
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqViqYJBJdZaX4zq0eFzYnYo8RvfdI7tBmk65ova6z8AV5ZLpqDRFj9tPaDc1k8Tetbd+YXPEIAxeG4E3lg/kjkNOyrUVf16bxBlpFJokCE0x7wh/7QENw9OzoMvdeOD0AllKre+oV0yo/BasHQPzzuzkmzXGvPk1t3SOioeWl00N1lfwwJ8vsvaf80OwQJLTkxeZxBBTRogX4fK3e624pYUpboPZhyf4RdWnX1YzLnTmFhxe9EN4Q52KsCLpiMj1UAInoIF51Gp5hE5ht7xxgGoMKvCnjuqKPN98DuUT74R2gtdI88EUuX6Eo1f0vcHgqiMk0UCZmpNlE3Dj+O5RLQIDAQAB"
    }

    /**
     * Rebuilds the signed string from purchase and response fields and verifies it against
     * response.signature. Any exception is logged, sent to onRetry and yields false, which the
     * caller then also reports as an invalid signature.
     */
    private fun isSignatureValid(response: ReceiptVerifierResponse): Boolean {
        try {
            val key = Security.generatePublicKey(SECURITY_KEY)
            var signedData =
                    purchase.token.plus(purchase.sku).plus(purchase.signature).plus(response.timestamp)
            // Expiry is appended only when positive, so a response with expiry 0 is checked over
            // token, sku, signature and timestamp alone.
            if (response.subscriptionExpireTimestampSec > 0) {
                signedData = signedData.plus(response.subscriptionExpireTimestampSec)
            }
            return Security.verify(key, signedData, response.signature)
        } catch (ex: Exception) {
            Logger.warn(this, ex)
            onRetry(RetryInfo(sync, ex.message ?: "Exception_Reading_Signature", purchase, listener))
            return false
        }
    }

    /**
     * Null until startTask runs, so cancelTask does nothing before that. A second startTask
     * replaces it.
     */
    private var task: Job? = null

    fun cancelTask() {
        task?.cancel()
    }

    fun startTask() {
        fun reportFailure(reason: String) {
            onRetry(RetryInfo(sync, reason, purchase, listener))
        }

        task = CoroutineScope(dispatcher).launch {
            try {
                val result = server.verify(serverAddress, enabledServices, body)
                // If anything holding the same SyncData has already marked it finished, this
                // result is dropped without calling the listener or onRetry.
                if (sync.finished) {
                    return@launch
                }
                when (result.code) {
                    VerifierResultCode.SUCCESS -> {
                        // Marked finished before the signature check, so a bad signature or a null
                        // response still ends the sync. A null response reports nothing to the
                        // listener.
                        sync.finished = true
                        result.response?.let {
                            if (!isSignatureValid(it)) {
                                listener.onInvalidReceipt(
                                        purchase,
                                        StoreErrorType.SIGNATURE_INVALID.errorCode,
                                        "Signature did not match."
                                )
                                return@launch
                            }
                            if (purchase.isSubscription && it.subscriptionExpireTimestampSec > 0) {
                                // Converts seconds to milliseconds, e.g. 1500 becomes 1500000.
                                purchase.subscriptionExpireTime = it.subscriptionExpireTimestampSec * 1000
                            }
                            purchase.isFreeTrial = it.isFreeTrial
                            purchase.account = it.account
                            purchase.isUpgraded = it.isUpgraded
                            purchase.cancellationDateTime = it.cancellationDateTime
                            purchase.receiptType = ReceiptType.mapType(it.receiptType)
                            listener.onValidReceipt(purchase)
                        }
                    }
                    VerifierResultCode.FAILURE -> {
                        sync.finished = true
                        listener.onInvalidReceipt(
                                purchase,
                                result.errorCode ?: 0,
                                result.errorMessage
                                        ?: "The receipt for ${purchase.orderId} was considered invalid."
                        )
                    }
                    // finished stays false here and in the catch below, so a later attempt can
                    // still report an outcome.
                    VerifierResultCode.KEEP_TRYING -> {
                        reportFailure(result.errorMessage ?: "Internal_Error_Failed_To_Validate")
                    }
                    else -> {
                        // do nothing.
                    }
                }
            } catch (ex: Exception) {
                Logger.warn(this, ex)
                reportFailure(ex.message ?: "Internal_Error_Failed_To_Validate")
            }
        }
    }

}
