// Stand-in for androidx.credentials (AAR only; sign-in is not rebuilt): the Credential Manager and
// the few request and credential types that Google sign-in uses. With no Google account on this
// host, getCredential fails with NoCredentialException, unless a test or a run hands in an account
// through setAccount (the credential picker's choice).
package androidx.credentials

import android.content.Context
import android.os.Bundle
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

interface CredentialManager {
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse

    companion object {
        @Volatile
        private var account: Bundle? = null

        @JvmStatic
        fun create(context: Context): CredentialManager = object : CredentialManager {
            override suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
                val data = account ?: throw NoCredentialException("No credentials available")
                return GetCredentialResponse(CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))
            }
        }

        /** The account that the picker answers with; null for none. */
        @JvmStatic
        fun setAccount(id: String?, idToken: String?) {
            account = if (id == null) null else GoogleIdTokenCredential(id, idToken ?: "").data
        }
    }
}

open class Credential(val type: String, val data: Bundle)

class CustomCredential(type: String, data: Bundle) : Credential(type, data)

open class CredentialOption

class GetCredentialResponse(val credential: Credential)

class GetCredentialRequest(credentialOptions: List<CredentialOption>) {
    class Builder {
        private val options = mutableListOf<CredentialOption>()

        fun addCredentialOption(option: CredentialOption): Builder = apply { options += option }

        fun build(): GetCredentialRequest = GetCredentialRequest(options.toList())
    }
}
