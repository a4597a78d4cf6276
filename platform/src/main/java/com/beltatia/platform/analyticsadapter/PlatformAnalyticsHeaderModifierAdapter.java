/*
 * Bridges the analytics library's header-editing hook to the platform's own header modifier: each
 * header map the library hands in is forwarded, as the same map, to the wrapped platform object to
 * edit.
 */
package com.beltatia.platform.analyticsadapter;

import androidx.annotation.NonNull;

import com.eldatec.libs.analytics.AnalyticsHeaderModifier;

import java.util.Map;

public class PlatformAnalyticsHeaderModifierAdapter implements AnalyticsHeaderModifier {

    /**
     * Set only by the constructor; editHeader dereferences it directly, so passing null fails on
     * the first call.
     */
    private com.beltatia.platform.services.analytics.AnalyticsHeaderModifier platformAnalyticsHeaderModifier;

    public PlatformAnalyticsHeaderModifierAdapter(com.beltatia.platform.services.analytics.AnalyticsHeaderModifier platformAnalyticsHeaderModifier) {
        this.platformAnalyticsHeaderModifier = platformAnalyticsHeaderModifier;
    }

    @Override
    public void editHeader(@NonNull Map<String, String> headers) {
        this.platformAnalyticsHeaderModifier.editHeader(headers);
    }
}
