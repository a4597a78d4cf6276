/*
 * Writes the current Topaz upload thresholds into a header map. editHeader converts
 * TopazManager.eventCountThreshold and uploadInterval to strings under the two public key
 * constants, replacing any values already stored under those keys. The single instance is built in
 * the static initializer.
 */
package com.eldatec.libs.analytics;

import java.util.Map;

import dorsavan.ads.TopazManager;

@SuppressWarnings({"SameParameterValue", "ConstantConditions", "WeakerAccess"})
public final class AnalyticsUploadTriggerModifier implements AnalyticsHeaderModifier {
    public static final String TOPAZ_EVENT_COUNT_THRESHOLD_ATTRIBUTE = "eventCountThreshold";
    public static final String TOPAZ_UPLOAD_INTERVAL_ATTRIBUTE = "uploadInterval";

    @Override
    public void editHeader(Map<String, String> map) {
        map.put(TOPAZ_EVENT_COUNT_THRESHOLD_ATTRIBUTE, String.valueOf(TopazManager.eventCountThreshold));
        map.put(TOPAZ_UPLOAD_INTERVAL_ATTRIBUTE, String.valueOf(TopazManager.uploadInterval));
    }

    public static final AnalyticsUploadTriggerModifier INSTANCE;

    private AnalyticsUploadTriggerModifier() {
    }

    static {
        INSTANCE = new AnalyticsUploadTriggerModifier();
    }
}
