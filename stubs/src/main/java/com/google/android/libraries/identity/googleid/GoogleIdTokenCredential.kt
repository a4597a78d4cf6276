// Stand-in for Google Identity's googleid library (sign-in is not rebuilt): the Google ID option of
// a credential request and the Google ID token credential read back from a credential's data.
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.Credential
import androidx.credentials.CredentialOption

class GoogleIdTokenCredential(val id: String, val idToken: String) :
    Credential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, Bundle().apply {
        putString(KEY_ID, id)
        putString(KEY_ID_TOKEN, idToken)
    }) {

    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        private const val KEY_ID = "id"
        private const val KEY_ID_TOKEN = "idToken"

        @JvmStatic
        fun createFrom(data: Bundle): GoogleIdTokenCredential {
            val id = data.getString(KEY_ID)
            val idToken = data.getString(KEY_ID_TOKEN)
            if (id == null || idToken == null) throw GoogleIdTokenParsingException(IllegalArgumentException("Missing id or token"))
            return GoogleIdTokenCredential(id, idToken)
        }
    }
}

class GoogleIdTokenParsingException(cause: Throwable?) : Exception(cause)

/**
 * The server client ID and nonce are dropped, so a request carries neither. The library's option
 * puts them in its request data for the credential provider.
 */
class GetGoogleIdOption(serverClientId: String, nonce: String?) : CredentialOption() {
    class Builder {
        private var serverClientId = ""
        private var nonce: String? = null

        fun setServerClientId(serverClientId: String): Builder = apply { this.serverClientId = serverClientId }

        fun setNonce(nonce: String?): Builder = apply { this.nonce = nonce }

        fun build(): GetGoogleIdOption = GetGoogleIdOption(serverClientId, nonce)
    }
}
