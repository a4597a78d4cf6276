package com.beltatia.platform_unity.googlesignin;

/**
 * Callback interface for Google Sign-In events in Unity.
 *
 * This interface defines the contract between the Java implementation
 * and Unity C# code for handling all Google Sign-In operations.
 * It must be implemented by Unity and passed to GoogleSignInUnityBridge.initialize().
 */
public interface IGoogleSignInCallback {

    /**
     * Called when sign-in is successful.
     *
     * @param googleId The user's Google ID
     * @param idToken The user's ID token
     */
    void OnSignInSuccess(String googleId, String idToken);

    /**
     * Called when sign-in fails.
     *
     * @param errorMessage Human-readable error message describing the failure
     */
    void OnSignInFailure(String errorMessage);

    /**
     * Called when sign-out completes.
     */
    void OnSignOutSuccess();

    /**
     * Called when sign-out fails.
     *
     * @param errorMessage Human-readable error message describing the failure
     */
    void OnSignOutFailure(String errorMessage);
}
