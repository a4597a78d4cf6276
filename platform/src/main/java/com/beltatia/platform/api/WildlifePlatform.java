/*
 * Declares the platform's public surface: a getter for each of ten service facades, from analytics
 * to tracking transparency, plus dispose. Callers reach every service through one instance of this
 * interface.
 */
package com.beltatia.platform.api;

import com.beltatia.platform.api.analytics.Analytics;
import com.beltatia.platform.api.authentication.Authentication;
import com.beltatia.platform.api.configuration.Configuration;
import com.beltatia.platform.api.deviceinfo.DeviceInfo;
import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.api.networking.Networking;
import com.beltatia.platform.api.purchases.Purchases;
import com.beltatia.platform.api.singular.Singular;
import com.beltatia.platform.api.telemetry.Telemetry;
import com.beltatia.platform.api.trackingtransparency.TrackingTransparency;

public interface WildlifePlatform {
    Analytics getAnalytics();

    Authentication getAuthentication();

    Configuration getConfiguration();

    DeviceInfo getDeviceInfo();

    Identification getIdentification();

    Networking getNetworking();

    Purchases getPurchases();

    Singular getSingular();

    Telemetry getTelemetry();

    TrackingTransparency getTrackingTransparency();

    /**
     * The interface itself sets no rule for calling the getters after dispose; that behaviour
     * belongs to the implementation.
     */
    void dispose();
}
