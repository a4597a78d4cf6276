package com.eldatec.libs.gdpr;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The player's GDPR consent, as the game reports it, and the listeners told of each change.
 */
public final class GDPRHelper {

    /** The stored values are the ordinals' values, as the platform's PlayerConsent reads them. */
    public enum ConsentStatus {
        Unknown(0),
        NotApplicable(1),
        Granted(2),
        NotGranted(3);

        private final int value;

        ConsentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final GDPRHelper instance = new GDPRHelper();

    private final Set<OnShouldAskForConsentListener> listeners = new CopyOnWriteArraySet<>();
    private volatile ConsentStatus consentStatus = ConsentStatus.Unknown;

    private GDPRHelper() {
    }

    public static GDPRHelper getInstance() {
        return instance;
    }

    public void addListener(OnShouldAskForConsentListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    /** Records the player's answer and tells every listener. */
    public void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
        for (OnShouldAskForConsentListener listener : listeners) {
            listener.gdprConsentStatusUpdated(status);
        }
    }
}
