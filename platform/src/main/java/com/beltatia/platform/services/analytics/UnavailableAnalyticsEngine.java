/*
 * No-op AnalyticsEngine: dispose, event delivery, header changes and upload triggering do nothing,
 * apart from rejecting null event names, field maps, header names and values. The session fields
 * are never assigned, so getNumSessions returns 0 and isFirstSession returns false.
 */
package com.beltatia.platform.services.analytics;

import java.util.Map;

public final class UnavailableAnalyticsEngine implements AnalyticsEngine {
    private int numSessions;
    private boolean isFirstSession;

    @Override
    public void dispose() {
    }

    @Override
    public int getNumSessions() {
        return numSessions;
    }

    @Override
    public boolean isFirstSession() {
        return isFirstSession;
    }

    @Override
    public void onEvent(String eventName, Map<String, String> eventFields, boolean isPersonalData) {
        eventName.getClass();
        eventFields.getClass();
    }

    @Override
    public void setHeaderModifier(String name, String value) {
        name.getClass();
        value.getClass();
    }

    @Override
    public void triggerAllEventsUpload() {
    }
}
