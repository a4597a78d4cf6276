package com.beltatia.platform_unity.services.androidnotifications;

/**
 * Receives the Firebase Messaging registration token; Unity's C# side implements it (an
 * AndroidJavaProxy) and hands it to {@link DeviceTokenRetriever#setTokenRetrievedCallback}.
 */
public interface TokenRetrievedCallback {
    void onTokenRetrieved(String token);
}
