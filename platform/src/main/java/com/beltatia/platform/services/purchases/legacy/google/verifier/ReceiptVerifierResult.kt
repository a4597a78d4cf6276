/*
 * Pairs a verification result code with optional response or error details.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier

data class ReceiptVerifierResult(
    val code: VerifierResultCode,
    val response: ReceiptVerifierResponse? = null,
    val errorMessage: String? = null,
    val errorCode: Int? = null,
)
