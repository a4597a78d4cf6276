/*
 * Receives an attempt number before a send and the finished attempt afterwards.
 */
package com.beltatia.platform.services.networking;

import com.beltatia.platform.api.PlatformBindingApi;

@PlatformBindingApi
public interface NetworkingAttemptObserver {
    void didFinish(NetworkingAttempt attempt);

    void willSend(int attemptNumber);
}
