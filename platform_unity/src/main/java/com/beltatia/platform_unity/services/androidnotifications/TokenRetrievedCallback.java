package com.beltatia.platform_unity.services.androidnotifications;

/**
 * Receives the Firebase Messaging registration token that DeviceTokenRetriever fetched.
 */
public interface TokenRetrievedCallback {
    void onTokenRetrieved(String token);
}
