package com.beltatia.platform.services.purchases.google.verifier

/**
 * errorCode is set only for FAILURE, where it holds the HTTP status.
 */
internal data class ReceiptVerifierResult(
    val code: VerifierResultCode,
    val response: ReceiptVerifierResponse? = null,
    val errorMessage: String? = null,
    val errorCode: Int? = null
)
