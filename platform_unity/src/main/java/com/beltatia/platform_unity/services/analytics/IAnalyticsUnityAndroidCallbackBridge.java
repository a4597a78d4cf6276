package com.beltatia.platform_unity.services.analytics;

/**
 * Implemented by Unity (an AndroidJavaProxy) and handed to AnalyticsWrapper.Init: told the length
 * of each closed session, in seconds.
 */
public interface IAnalyticsUnityAndroidCallbackBridge {
    void OnSessionClosed(double sessionLength);
}
