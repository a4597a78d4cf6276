/*
 * A verification outcome: result code, parsed reply on success, error text, and HTTP status on
 * final failure.
 */
package com.beltatia.platform.services.purchases.google.verifier

import com.beltatia.platform.services.purchases.legacy.google.verifier.VerifierResultCode

internal data class ReceiptVerifierResult(
    val code: VerifierResultCode,
    val response: ReceiptVerifierResponse? = null,
    val errorMessage: String? = null,
    val errorCode: Int? = null
)
