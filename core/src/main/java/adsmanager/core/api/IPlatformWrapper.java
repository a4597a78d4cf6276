/*
 * Contract for reading and storing install and session data (first-session flag, install id,
 * session count, activation timestamp) and for sending named analytics events with string
 * parameters.
 */
package adsmanager.core.api;

import java.util.Map;

public interface IPlatformWrapper {
    int getActivateDateTimestamp();

    String getFirstInstallId();

    int getSessionCount();

    boolean isFirstSession();

    void sendAnalyticsEvent(String eventName, Map<String, String> parameters);

    void setActivateDateTimestamp(int timestamp);

    void setFirstInstallId(String firstInstallId);

    void setSessionCount(int sessionCount);
}
