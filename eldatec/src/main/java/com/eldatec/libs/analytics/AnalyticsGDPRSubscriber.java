/*
 * Sends a "UserDataConsent" analytics event with type "AdvertisingIDForTargetedAds" each time a
 * GDPRHelper reports the consent status as Granted. subscribe registers an anonymous listener on
 * the given helper that holds the given AnalyticsManager, and the listener calls the singleton's
 * private sender. Updates about whether consent should be asked are ignored.
 */
package com.eldatec.libs.analytics;

import com.eldatec.libs.gdpr.GDPRHelper;
import com.eldatec.libs.gdpr.OnShouldAskForConsentListener;

import java.util.Collections;
import java.util.Map;

/**
 * <h2>Sends a GDPR granted event</h2>
 *
 * The event is sent whenever the consent status is updated to granted.
 */
@SuppressWarnings("unused")
public final class AnalyticsGDPRSubscriber {
    public static final AnalyticsGDPRSubscriber INSTANCE = new AnalyticsGDPRSubscriber();

    private AnalyticsGDPRSubscriber() {
    }

    private final void sendGDPRGrantedEvent(final AnalyticsManager analyticsManager) {
        final Map<String, String> eventData = Collections.singletonMap("type", "AdvertisingIDForTargetedAds");
        analyticsManager.sendEvent("UserDataConsent", (Map<String, String>) eventData);
    }

    public static final void subscribe(final AnalyticsManager analyticsManager, final GDPRHelper gdprHelper) {
        gdprHelper.addListener(new OnShouldAskForConsentListener() {
            @Override
            public void shouldAskForConsentUpdated(boolean bolean) {
            }

            @Override
            public void gdprConsentStatusUpdated(final GDPRHelper.ConsentStatus consentStatus) {
                // Only Granted triggers the event. Any other status, including a later change away
                // from Granted, sends nothing.
                if (consentStatus == GDPRHelper.ConsentStatus.Granted) {
                    AnalyticsGDPRSubscriber.INSTANCE.sendGDPRGrantedEvent(analyticsManager);
                }
            }
        });

    }
}
