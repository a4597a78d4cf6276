package com.beltatia.platform.services.purchases.google.verifier

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks the receipts verifier's response signature: an RSA signature over the signed text, with
 * the given X.509 public key. It fails closed: a missing or malformed signature never verifies.
 */
object Security {
    private const val KEY_FACTORY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /** Throws IllegalArgumentException for a key that is not Base64 X.509. */
    fun generatePublicKey(encodedPublicKey: String): PublicKey = try {
        KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
            .generatePublic(X509EncodedKeySpec(Base64.decode(encodedPublicKey, Base64.DEFAULT)))
    } catch (e: GeneralSecurityException) {
        throw IllegalArgumentException(e)
    }

    fun verify(publicKey: PublicKey, signedData: String, signature: String?): Boolean {
        if (signature.isNullOrEmpty()) return false
        return try {
            val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
            Signature.getInstance(SIGNATURE_ALGORITHM).run {
                initVerify(publicKey)
                update(signedData.toByteArray())
                verify(signatureBytes)
            }
        } catch (e: IllegalArgumentException) {
            false
        } catch (e: GeneralSecurityException) {
            false
        }
    }
}
