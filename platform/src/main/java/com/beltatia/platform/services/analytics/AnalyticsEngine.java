/*
 * Event listener contract that adds session queries, a header setter, a forced upload of all
 * events, and disposal.
 */
package com.beltatia.platform.services.analytics;

import com.beltatia.platform.api.analytics.AnalyticsEventListener;

public interface AnalyticsEngine extends AnalyticsEventListener {
    void dispose();

    int getNumSessions();

    boolean isFirstSession();

    void setHeaderModifier(String str, String str2);

    void triggerAllEventsUpload();
}
