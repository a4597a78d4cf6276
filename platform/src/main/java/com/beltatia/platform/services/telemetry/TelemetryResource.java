/*
 * Describes the exporting resource by its attributes. getDroppedAttributesCount reports 0, because
 * no code in this class assigns that field.
 */
package com.beltatia.platform.services.telemetry;

import java.util.List;

public final class TelemetryResource {
    private int droppedAttributesCount;
    private final List<TelemetryAttribute> attributes;

    /**
     * The attributes list is stored as passed, so the caller must not change it afterwards.
     */
    public TelemetryResource(final List<TelemetryAttribute> attributes) {
        this.attributes = attributes;
    }

    public final List<TelemetryAttribute> getAttributes() {
        return attributes;
    }

    public final int getDroppedAttributesCount() {
        return droppedAttributesCount;
    }
}
