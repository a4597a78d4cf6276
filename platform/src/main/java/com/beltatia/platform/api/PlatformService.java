/*
 * Lists the platform's services and pairs each with a fixed raw name that getRawName returns. The
 * raw name is the constant's words in PascalCase, so TRACKING_TRANSPARENCY maps to
 * TrackingTransparency.
 */
package com.beltatia.platform.api;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum PlatformService {
    ANALYTICS("Analytics"),
    AUTHENTICATION("Authentication"),
    CONFIGURATION("Configuration"),
    DEVICE_INFO("DeviceInfo"),
    IDENTIFICATION("Identification"),
    NETWORKING("Networking"),
    PURCHASES("Purchases"),
    REFERENCE("Reference"),
    SINGULAR("Singular"),
    TELEMETRY("Telemetry"),
    TRACKING_TRANSPARENCY("TrackingTransparency");

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    /**
     * Assigned once per constant in the constructor and never changed.
     */
    private final String rawName;

    public static EnumEntries getEntries() {
        return entries;
    }

    PlatformService(String rawValue) {
        this.rawName = rawValue;
    }

    public final String getRawName() {
        return this.rawName;
    }
}
