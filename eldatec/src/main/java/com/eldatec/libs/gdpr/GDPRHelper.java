package com.eldatec.libs.gdpr;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The player's GDPR consent, as the game reports it, and the listeners told of each change.
 */
public final class GDPRHelper {

    /** In the order of the values that the platform's PlayerConsent reads as the legacy consent. */
    public enum ConsentStatus {
        Unknown,
        NotApplicable,
        Granted,
        NotGranted
    }

    private static final GDPRHelper instance = new GDPRHelper();

    private final Set<OnShouldAskForConsentListener> listeners = new CopyOnWriteArraySet<>();

    private GDPRHelper() {
    }

    public static GDPRHelper getInstance() {
        return instance;
    }

    public void addListener(OnShouldAskForConsentListener listener) {
        if (listener != null) listeners.add(listener);
    }

    /** Tells every listener of the player's answer. */
    public void setConsentStatus(ConsentStatus status) {
        for (OnShouldAskForConsentListener listener : listeners) {
            listener.gdprConsentStatusUpdated(status);
        }
    }
}
