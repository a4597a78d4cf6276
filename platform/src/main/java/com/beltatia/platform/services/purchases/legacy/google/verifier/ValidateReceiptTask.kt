/*
 * Runs one receipt validation in a coroutine and routes its outcome. startTask launches on the
 * given dispatcher and asks the server for a verdict. Unless the shared SyncData is already
 * finished, the task then does one of three things. It checks the response signature and copies
 * the verified fields onto the purchase before calling onValidReceipt. It reports an invalid
 * receipt. Or it hands a RetryInfo carrying the same SyncData to onRetry. cancelTask cancels the
 * launched job, if there is one.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier

import com.eldatec.libs.core.Logger
import com.beltatia.platform.api.purchases.ReceiptType
import com.beltatia.platform.services.purchases.google.verifier.Security
import com.beltatia.platform.services.purchases.google.verifier.SyncData
import com.beltatia.platform.services.purchases.legacy.PurchaseErrorType
import com.beltatia.platform.services.purchases.legacy.google.GooglePurchase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ValidateReceiptTask(
    private val server: ReceiptVerifierServer,
    private val serverAddress: String,
    private val enabledServices: Set<String>,
    private val body: ReceiptVerifierBody,
    private val purchase: GooglePurchase,
    private val sync: SyncData,
    private val listener: ReceiptVerifier.ReceiptValidatorListener,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val onRetry: (RetryInfo) -> Unit
) {

    /**
     * Holds the job from the latest startTask. It is null until then, so calling cancelTask first
     * does nothing.
     */
    private var task: Job? = null

    /**
     * Gives onRetry the shared sync state, the reason for the retry, and this task's purchase and
     * listener.
     */
    inner class RetryInfo(
        val sync: SyncData,
        val errorMessage: String,
        val purchase: GooglePurchase,
        val listener: ReceiptVerifier.ReceiptValidatorListener,
    )

    /**
     * Builds the signed text from token, sku, purchase signature and server timestamp, appending
     * the expiry seconds only when they are positive, e.g. 0 adds nothing. It checks that text
     * against the response signature with the embedded key. If anything throws, onRetry is called
     * and false is returned, so the caller also reports SIGNATURE_INVALID.
     */
    private fun isSignatureValid(response: ReceiptVerifierResponse): Boolean {
        try {
            val key = Security.generatePublicKey(SECURITY_KEY)
            var signed = purchase.token + purchase.sku + purchase.signature + response.timestamp
            if(response.subscriptionExpireTimestampSec > 0L) {
                signed += response.subscriptionExpireTimestampSec
            }

            return Security.verify(key, signed, response.signature)
        } catch (ex: Exception) {
            Logger.warn(this, ex)
            onRetry(
                RetryInfo(
                    sync,
                    ex.message ?: "Exception_Reading_Signature",
                    purchase,
                    listener
                )
            )
        }

        return false
    }

    fun cancelTask() {
        task?.cancel()
    }

    fun startTask() {
        task = CoroutineScope(dispatcher).launch {
            try {
                val result = server.verify(serverAddress, enabledServices, body)

                // Verify THIS task is stil allowed to execute
                if (sync.finished)
                    return@launch

                when (result.code) {
                    VerifierResultCode.SUCCESS -> {
                        // Finished is set before the signature check, so a later result sharing
                        // this SyncData is ignored whatever the check decides.
                        sync.finished = true

                        // With a null response the task ends here, and neither the listener nor
                        // onRetry is called.
                        result.response?.let {
                            if (!isSignatureValid(it)) {
                                listener.onInvalidReceipt(
                                    purchase,
                                    PurchaseErrorType.SIGNATURE_INVALID.`getErrorCode$platform_release`(),
                                    "Signature did not match."
                                )
                            } else {
                                if (purchase.isSubscription && it.subscriptionExpireTimestampSec > 0) {
                                    // The server value is in seconds and the purchase stores
                                    // milliseconds, e.g. 1500 becomes 1500000.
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
                    }
                    // Leaves sync unfinished so that a later attempt can still deliver a result.
                    VerifierResultCode.KEEP_TRYING -> {
                        val errorMessage = result.errorMessage ?: "Internal_Error_Failed_To_Validate"
                        onRetry(RetryInfo(sync, errorMessage, purchase, listener))
                    }
                    // The status from the server is passed on, and 0 is used when no errorCode was
                    // set.
                    VerifierResultCode.FAILURE -> {
                        sync.finished = true;
                        // Receipt validation has failed. There
                        // is a possibility we will never succeed if we try again
                        listener.onInvalidReceipt(
                            purchase,
                            result.errorCode ?: 0,
                            result.errorMessage ?: "The receipt for " + purchase.orderId + " was considered invalid."
                        )
                    }
                }
            } catch (ex: Exception) {
                // This also catches exceptions thrown by the listener or by the purchase updates
                // above. Those also trigger onRetry, even though sync was already marked finished.
                Logger.warn(this, ex)
                val message = ex.message ?: "Internal_Error_Failed_To_Validate"
                onRetry(RetryInfo(sync, message, purchase, listener))
            }
        }
    }

    companion object {
        /**
         * Public key text in the form that Security.generatePublicKey parses; it is used only by
         * isSignatureValid.
         */
        private const val SECURITY_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqViqYJBJdZaX4zq0eFzYnYo8RvfdI7tBmk65ova6z8AV5ZLpqDRFj9tPaDc1k8Tetbd+YXPEIAxeG4E3lg/kjkNOyrUVf16bxBlpFJokCE0x7wh/7QENw9OzoMvdeOD0AllKre+oV0yo/BasHQPzzuzkmzXGvPk1t3SOioeWl00N1lfwwJ8vsvaf80OwQJLTkxeZxBBTRogX4fK3e624pYUpboPZhyf4RdWnX1YzLnTmFhxe9EN4Q52KsCLpiMj1UAInoIF51Gp5hE5ht7xxgGoMKvCnjuqKPN98DuUT74R2gtdI88EUuX6Eo1f0vcHgqiMk0UCZmpNlE3Dj+O5RLQIDAQAB"
    }
}
