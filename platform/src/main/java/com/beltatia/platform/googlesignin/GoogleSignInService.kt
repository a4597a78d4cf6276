/*
 * Signs a user in with a Google ID token through Android's Credential Manager and keeps the
 * resulting credential in memory. If a credential is already cached, signIn hands it back at once.
 * Otherwise it launches a coroutine on the main dispatcher, builds a request carrying a fresh
 * nonce, fetches the credential on the IO dispatcher and reports the id and token through
 * callbacks. isSignedIn, getGoogleId and getIdToken only read that cached credential. signIn sets
 * it on success and signOut clears it, so a sign-out is needed before signIn will fetch a new
 * token.
 */
package com.beltatia.platform.googlesignin

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Google Sign-In service implementation supporting Google's Credential Manager
 */
class GoogleSignInService(
    private val context: Context,
    private val serverClientId: String
) {

    /**
     * Declared above credentialManager because property initializers run in order, and
     * createCredentialManager reads TAG during construction.
     */
    private val TAG = "GoogleSignInService"

    /**
     * Null before the first successful sign-in and again after signOut.
     */
    private var currentUser: GoogleIdTokenCredential? = null
    /**
     * Always set and cleared together with currentUser.
     */
    private var isSignedIn = false
    
    // Credential Manager instance with null safety
    private val credentialManager: CredentialManager? = createCredentialManager()
    
    // Coroutine scope for async operations
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    init {
        Log.d(TAG, "Google Sign-In Service initialized")
    }
    
    /**
     * A failing create is caught so construction still succeeds with a null manager; signIn
     * reports that case through onFailure.
     */
    private fun createCredentialManager(): CredentialManager? {
        return try {
            Log.d(TAG, "Creating CredentialManager...")
            val manager = CredentialManager.create(context)
            Log.d(TAG, "✅ CredentialManager created successfully")
            manager
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to create CredentialManager", e)
            Log.e(TAG, "Exception type: ${e::class.java.simpleName}")
            Log.e(TAG, "Exception message: ${e.message}")
            null
        }
    }

    /**
     * Check if Google Sign-In service is available
     */
    fun isAvailable(): Boolean {
        // Returns true whether or not credentialManager was created; a null manager only shows up
        // as a failure from signIn.
        return true
    }

    /**
     * Check if user is signed in with Google
     */
    fun isSignedIn(): Boolean {
        // Requires both fields, which signIn and signOut keep in step.
        return isSignedIn && currentUser != null
    }

    /**
     * Get current user's Google ID
     */
    fun getGoogleId(): String? {
        // Null when no credential is cached.
        return currentUser?.id
    }

    /**
     * Get current user's ID token
     */
    fun getIdToken(): String? {
        // Null when no credential is cached.
        return currentUser?.idToken
    }

    /**
     * Sign in with Google
     */
    fun signIn(
        activity: Activity,
        onSuccess: (String, String) -> Unit,
        onFailure: (String) -> Unit
    ) {
        // If already signed in, return current user
        val user = currentUser
        // The cached path calls onSuccess synchronously on the caller's thread, before signIn
        // returns, and fetches no new token.
        if (user != null) {
            Log.d(TAG, "Returning cached Google Sign-In session")
            onSuccess(user.id, user.idToken)
            return
        }

        // Launched on Dispatchers.Main, so every callback from this coroutine runs on the main
        // thread.
        coroutineScope.launch {
            try {
                Log.d(TAG, "Starting Google Sign-In with Credential Manager")
                Log.d(TAG, "Using server client ID: $serverClientId")

                // Generate nonce for security
                val nonce = generateNonce()

                // Create GetGoogleIdOption
                val googleIdOption = GetGoogleIdOption.Builder()
                    .setServerClientId(serverClientId)
                    .setNonce(nonce)
                    .build()

                // Create credential request using regular builder
                val credentialRequest = GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build()

                // Get credentials with null safety check
                val cm = credentialManager
                // Checked only after the request is built; if creation failed in the constructor,
                // sign-in ends here with a fixed message.
                if (cm == null) {
                    Log.e(TAG, "❌ CredentialManager is null, cannot proceed with sign-in")
                    onFailure("CredentialManager initialization failed")
                    return@launch
                }
                
                // getCredential suspends on the IO dispatcher and the coroutine resumes on Main.
                // It gets the activity rather than the stored context because the request can show
                // an account-selection UI.
                val result = withContext(Dispatchers.IO) {
                    cm.getCredential(
                        context = activity,
                        request = credentialRequest
                    )
                }

                // Handle the credential result
                val credential = result.credential
                // A Google ID token comes back as a CustomCredential whose type string must match
                // before parsing. Any other credential class or type goes to onFailure.
                when (credential) {
                    is CustomCredential -> {
                        if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                            // Parse the Google ID token
                            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)

                            // Store current user
                            currentUser = googleIdTokenCredential
                            // Set right after currentUser, so isSignedIn() turns true only with a
                            // credential present.
                            isSignedIn = true

                            Log.d(TAG, "Google Sign-In successful")
                            // Same argument order as the cached path: the credential id first, the
                            // ID token second.
                            onSuccess(googleIdTokenCredential.id, googleIdTokenCredential.idToken)
                        } else {
                            Log.e(TAG, "Unexpected type of credential: ${credential.type}")
                            onFailure("Unexpected credential type received")
                        }
                    }
                    else -> {
                        Log.e(TAG, "Unexpected credential type: ${credential::class.java.simpleName}")
                        onFailure("Unexpected credential type received")
                    }
                }

            } catch (e: GetCredentialCancellationException) {
                // Cancellation and NoCredentialException are subclasses of GetCredentialException,
                // so their catches must stay above its catch or the general handler would take
                // them.
                Log.d(TAG, "Sign in with Google was cancelled — by the user, or a possible OAuth client configuration issue.",e)
                onFailure("Sign in with Google was cancelled by the user.")
            } catch (e: NoCredentialException) {
                Log.d(TAG, "No credentials available. This can also be caused by a faulty internet connection.")
                Log.d(TAG,"Exception details: ${e.message}")
                // A null exception message is rendered as the text null.
                onFailure("No credentials available: ${e.message}")
            }
            catch (e: GetCredentialException) {
                Log.e(TAG, "Failed to get credentials", e)
                Log.e(TAG, "Exception type: ${e::class.java.simpleName}")
                onFailure("Failed to get credentials: ${e.message}")
            } catch (e: GoogleIdTokenParsingException) {
                // Raised by GoogleIdTokenCredential.createFrom when the credential data cannot be
                // parsed.
                Log.e(TAG, "Failed to parse Google ID token", e)
                onFailure("Failed to parse Google ID token: ${e.message}")
            } catch (e: Exception) {
                // Catches everything else so no exception leaves the launched coroutine; the scope
                // has no handler, so an escaping exception would reach the thread's
                // uncaught-exception handler.
                Log.e(TAG, "Unexpected error during sign-in", e)
                onFailure("Unexpected error: ${e.message}")
            }
        }
    }
    
    /**
     * Generate a secure nonce for Credential Manager
     */
    private fun generateNonce(): String {
        // Each attempt gets a new nonce, which ends up in the returned ID token. 32 bytes are 256
        // bits, giving 43 URL-safe characters once padding is dropped.
        val random = java.security.SecureRandom()
        val bytes = ByteArray(32)
        random.nextBytes(bytes)
        return android.util.Base64.encodeToString(bytes, android.util.Base64.URL_SAFE or android.util.Base64.NO_PADDING)
    }

    /**
     * Sign out current user
     */
    fun signOut(onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        // Only local state is cleared, with no call to Credential Manager. onSuccess runs
        // synchronously, and the next signIn makes a fresh request.
        try {
            Log.d(TAG, "Signing out user")
            
            Log.d(TAG, "Note: Credential Manager doesn't require explicit sign-out, the credentials are managed by the system")
            
            // Clear local user data
            currentUser = null
            isSignedIn = false
            
            Log.d(TAG, "Sign-out successful")
            onSuccess()
            
        } catch (e: Exception) {
            Log.e(TAG, "Error during sign-out", e)
            onFailure("Sign-out failed: ${e.message}")
        }
    }

}
