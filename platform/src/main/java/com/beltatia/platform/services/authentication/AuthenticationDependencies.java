/*
 * Holds the services the authentication service runs with in final fields that are set once and
 * read only through getters. The mask constructor resolves its defaults and then delegates to the
 * main constructor, so fields are assigned in one place only.
 */
package com.beltatia.platform.services.authentication;

import com.beltatia.platform.api.analytics.Analytics;
import com.beltatia.platform.api.telemetry.Telemetry;
import com.beltatia.platform.services.deviceinfo.DeviceInfoInternal;
import com.beltatia.platform.services.identification.IdentificationInternal;
import com.beltatia.platform.services.networking.NetworkingInternal;
import com.beltatia.platform.utilities.filestorage.FileStorage;

import kotlin.jvm.internal.DefaultConstructorMarker;

/*
 * The dependencies the Authentication service runs with.
 * analytics is optional and platformName defaults to "android".
 */
public final class AuthenticationDependencies {
    public static final String DEFAULT_PLATFORM_NAME = "android";
    /**
     * Companion has no members, and its public constructor ignores the marker it is given.
     */
    public static final Companion Companion = new Companion(null);

    private final IdentificationInternal identification;
    private final NetworkingInternal networking;
    private final DeviceInfoInternal deviceInfo;
    private final Telemetry telemetry;
    /**
     * A FileStorage for account data, such as the JsonFileStorage that
     * AuthenticationStorage.makeAccountStore builds.
     */
    private final FileStorage accountStore;
    private final Analytics analytics;
    private final String platformName;

    /**
     * No argument is checked here, so any of them, analytics included, may be stored as null.
     */
    public AuthenticationDependencies(
        IdentificationInternal identification,
        NetworkingInternal networking,
        DeviceInfoInternal deviceInfo,
        Telemetry telemetry,
        FileStorage accountStore,
        Analytics analytics,
        String platformName
    ) {
        this.identification = identification;
        this.networking = networking;
        this.deviceInfo = deviceInfo;
        this.telemetry = telemetry;
        this.accountStore = accountStore;
        this.analytics = analytics;
        this.platformName = platformName;
    }

    /* Bit 0x20 of defaultsMask defaults analytics to null, bit 0x40 defaults platformName to "android". */
    public AuthenticationDependencies(
        IdentificationInternal identification,
        NetworkingInternal networking,
        DeviceInfoInternal deviceInfo,
        Telemetry telemetry,
        FileStorage accountStore,
        Analytics analytics,
        String platformName,
        int defaultsMask,
        DefaultConstructorMarker marker
    ) {
        // Example: a mask of 0x60 sets analytics to null and platformName to "android" whatever
        // was passed, while a mask of 0 keeps both given values. Other bits are ignored, so the
        // first five arguments are always stored as given, and the marker is unused.
        this(identification, networking, deviceInfo, telemetry, accountStore,
            (defaultsMask & 0x20) != 0 ? null : analytics,
            (defaultsMask & 0x40) != 0 ? DEFAULT_PLATFORM_NAME : platformName);
    }

    public IdentificationInternal getIdentification() { return identification; }
    public NetworkingInternal getNetworking() { return networking; }
    public DeviceInfoInternal getDeviceInfo() { return deviceInfo; }
    public Telemetry getTelemetry() { return telemetry; }
    public FileStorage getAccountStore() { return accountStore; }
    /**
     * May be null when the defaults constructor applied bit 0x20.
     */
    public Analytics getAnalytics() { return analytics; }
    public String getPlatformName() { return platformName; }

    public static final class Companion {
        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
