package com.beltatia.platform_unity.services.analytics;

import com.beltatia.platform.api.analytics.AnalyticsEventBlocklist;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

// The wire shape of the Unity blocklist.
public final class AnalyticsBlocklistPayload {

    // `null` means "the field was absent" and is treated as an empty blocklist; passing `null`
    // from the bridge clears the blocklist instead and never reaches this type.
    @SerializedName("blockedEventIds")
    private final List<String> blockedEventIds;

    public AnalyticsBlocklistPayload() {
        this(null);
    }

    public AnalyticsBlocklistPayload(List<String> blockedEventIds) {
        this.blockedEventIds = blockedEventIds;
    }

    /**
     * Bit 1 of mask set means blockedEventIds was not supplied, so the field starts as null; the
     * marker only keeps this signature distinct.
     */
    public AnalyticsBlocklistPayload(List<String> blockedEventIds, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : blockedEventIds);
    }

    public final List<String> getBlockedEventIds() {
        return this.blockedEventIds;
    }

    /**
     * Duplicate ids collapse into one set entry. A missing field yields an empty blocklist instead
     * of failing.
     */
    public final AnalyticsEventBlocklist toBlocklist() {
        List<String> list = this.blockedEventIds;
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        return new AnalyticsEventBlocklist(CollectionsKt.toSet(list));
    }
}
