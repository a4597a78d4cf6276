/*
 * Applies an event blocklist through applyBlocklist only when the Analytics object is an
 * AnalyticsImpl; any other implementation, or null, is left unchanged with no error.
 */
package com.beltatia.platform.services.analytics;

import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.analytics.Analytics;
import com.beltatia.platform.api.analytics.AnalyticsEventBlocklist;

@PlatformBindingApi
public final class AnalyticsBlocklists {
    public static final AnalyticsBlocklists INSTANCE = new AnalyticsBlocklists();

    private AnalyticsBlocklists() {
    }

    public final void apply(Analytics analytics, AnalyticsEventBlocklist blocklist) {
        AnalyticsImpl typed = null;
        if (analytics instanceof AnalyticsImpl) {
            typed = (AnalyticsImpl) analytics;
        }
        if (typed != null) {
            typed.applyBlocklist(blocklist);
        }
    }
}
