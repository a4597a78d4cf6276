/*
 * Two callbacks, each given an error code string when its consent step finishes.
 */
package com.beltatia.platform_unity.services.core.playerconsent.advertising;

public interface IAdvertisingConsentCallback {
    void OnFlowSettled(String errorCode);
    void OnPrivacyOptionsClosed(String errorCode);
}
