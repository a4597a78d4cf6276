package com.eldatec.libs.gdpr;

/** Told by GDPRHelper when the consent question or the player's answer changes. */
public interface OnShouldAskForConsentListener {
    void shouldAskForConsentUpdated(boolean shouldAsk);

    void gdprConsentStatusUpdated(GDPRHelper.ConsentStatus consentStatus);
}
