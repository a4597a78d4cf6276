/*
 * Holds the start time and flow id of a purchase initialization flow and turns them into string
 * maps for start and finish events. withFinishParams builds on toMap, adding the finish time and
 * its difference from the stored start; for start 1000 and finish 1250 it adds initFinishTime
 * "1250" and totalElapsedTime "250".
 */
package com.beltatia.platform.services.purchases.analytics;

import java.util.Map;
import java.util.UUID;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Pair;
import kotlin.collections.MapsKt;


public final class InitFlowAnalyticsData {
    private final long initStartTime;
    private final String purchasesFlowId;

    public InitFlowAnalyticsData(long initStartTime, String purchasesFlowId) {
        // Dereferencing the id makes a null argument fail here with NullPointerException.
        purchasesFlowId.getClass();
        this.initStartTime = initStartTime;
        this.purchasesFlowId = purchasesFlowId;
    }

    // Bit 2 of mask replaces the flow id with a fresh random UUID.
    public InitFlowAnalyticsData(long initStartTime, String purchasesFlowId, int mask, DefaultConstructorMarker marker) {
        // Other mask bits are ignored, and initStartTime is always passed through unchanged.
        this(initStartTime, (mask & 2) != 0 ? UUID.randomUUID().toString() : purchasesFlowId);
    }

    public final long getInitStartTime() {
        return this.initStartTime;
    }

    public final String getPurchasesFlowId() {
        return this.purchasesFlowId;
    }

    public final Map<String, String> toMap() {
        return MapsKt.mapOf(
            new Pair("purchasesFlowId", this.purchasesFlowId),
            new Pair("initStartTime", String.valueOf(this.initStartTime))
        );
    }

    public final Map<String, String> withFinishParams(long finishTime) {
        return MapsKt.plus(toMap(), MapsKt.mapOf(
            new Pair("initFinishTime", String.valueOf(finishTime)),
            new Pair("totalElapsedTime", String.valueOf(finishTime - this.initStartTime))
        ));
    }
}
