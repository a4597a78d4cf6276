// Stand-in for androidx.credentials (AAR only; sign-in is not rebuilt): the failures of a
// credential request.
package androidx.credentials.exceptions

abstract class GetCredentialException(type: String, errorMessage: CharSequence?) :
    Exception(errorMessage?.toString())

class GetCredentialCancellationException(errorMessage: CharSequence? = null) :
    GetCredentialException("android.credentials.GetCredentialException.TYPE_USER_CANCELED", errorMessage)

class NoCredentialException(errorMessage: CharSequence? = null) :
    GetCredentialException("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", errorMessage)
