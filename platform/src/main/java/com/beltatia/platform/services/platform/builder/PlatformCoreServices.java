/*
 * Builds and then holds the seven core platform services for one Activity. Companion.make creates
 * them in a fixed order: tracking transparency, identification, device info, networking,
 * telemetry, authentication and configuration, each one receiving the already-built services it
 * depends on. Only identification and authentication report failure through an Outcome. If
 * identification fails, nothing else is built. If authentication fails, the networking, device
 * info and telemetry already built are disposed before the error is returned. The finished object
 * never changes and only hands out the services through getters.
 */
package com.beltatia.platform.services.platform.builder;

import kotlin.NoWhenBranchMatchedException;
import android.app.Activity;
import android.content.Context;

import com.beltatia.platform.api.CoreServicesOptions;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformBuildError;
import com.beltatia.platform.api.PlatformEnvironment;
import com.beltatia.platform.api.deviceinfo.DeviceInfoOptions;
import com.beltatia.platform.api.networking.NetworkingOptions;
import com.beltatia.platform.api.trackingtransparency.TrackingTransparency;
import com.beltatia.platform.core.telemetry.legacy.Telemetry;
import com.beltatia.platform.services.authentication.AuthenticationServiceInternal;
import com.beltatia.platform.services.configuration.ConfigurationInternal;
import com.beltatia.platform.services.deviceinfo.DeviceInfoInternal;
import com.beltatia.platform.services.identification.IdentificationInternal;
import com.beltatia.platform.services.networking.NetworkingConfig;
import com.beltatia.platform.services.networking.NetworkingInternal;
import com.beltatia.platform.services.networking.NetworkingTransport;
import com.beltatia.platform.services.networking.PlatformTelemetryNetworkingMetrics;
import com.beltatia.platform.services.platform.builder.composers.AuthenticationComposer;
import com.beltatia.platform.services.platform.builder.composers.ConfigurationComposer;
import com.beltatia.platform.services.platform.builder.composers.DeviceInfoComposer;
import com.beltatia.platform.services.platform.builder.composers.IdentificationComposer;
import com.beltatia.platform.services.platform.builder.composers.NetworkingComposer;
import com.beltatia.platform.services.platform.builder.composers.TelemetryComposer;
import com.beltatia.platform.services.platform.builder.composers.TrackingTransparencyComposer;
import com.beltatia.platform.services.telemetry.PlatformTelemetryInverseObserver;
import com.beltatia.platform.services.telemetry.TelemetryInternal;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The built set of core platform services.
 */
public final class PlatformCoreServices {

    /**
     * Shared Companion instance; make is a static method of Companion, so it can also be called
     * without this field.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Each service field is final and set once in the constructor, and the getters return these
     * same references, so every caller shares the instances built by make.
     */
    private final AuthenticationServiceInternal authentication;
    private final ConfigurationInternal configuration;
    private final DeviceInfoInternal deviceInfo;
    private final IdentificationInternal identification;
    private final NetworkingInternal networking;
    private final TelemetryInternal telemetry;
    private final TrackingTransparency trackingTransparency;

    /**
     * Builds the core service graph. Every fallible core dependency is forced before the result is
     * committed.
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * Public constructor that ignores its DefaultConstructorMarker argument and only delegates
         * to the private one; the Companion field passes null for it.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns Success wrapping all seven services, or a Failure that carries the
         * PlatformBuildError from identification or authentication as is. The device info and
         * networking option groups may be null; the other option getters are passed to their
         * composers whatever they return.
         */
        public static Outcome<PlatformCoreServices, PlatformBuildError> make(Activity activity, String tenantId, PlatformEnvironment environment, CoreServicesOptions options) {
            NetworkingTransport networkingTransport;
            TrackingTransparencyComposer trackingTransparencyComposer = TrackingTransparencyComposer.INSTANCE;
            Context applicationContext = activity.getApplicationContext();
            // Built first, from the application context; its composer returns the service
            // directly, so this step cannot produce a Failure.
            TrackingTransparency trackingTransparency = trackingTransparencyComposer.make(applicationContext, options.getTrackingTransparencyOptions());
            IdentificationComposer identificationComposer = IdentificationComposer.INSTANCE;
            // Identification is checked before any other service is created. On Failure, make
            // returns below before device info, networking or telemetry exist, so nothing needs
            // disposing.
            Outcome identificationOutcome = identificationComposer.make(applicationContext, tenantId, environment, options.getIdentificationOptions());
            if (identificationOutcome instanceof Outcome.Success) {
                IdentificationInternal identificationInternal = (IdentificationInternal)(((Outcome.Success)identificationOutcome).getValue());
                DeviceInfoComposer deviceInfoComposer = DeviceInfoComposer.INSTANCE;
                DeviceInfoOptions deviceInfoOptions = options.getDeviceInfoOptions();
                // A null DeviceInfoOptions and a null engine GPU name both reach the composer as
                // null, and the composer then picks its own GPU source.
                DeviceInfoInternal deviceInfo = deviceInfoComposer.make(activity, deviceInfoOptions != null ? deviceInfoOptions.getEngineGpuName() : null);

                // Created unbound because networking needs it now, while telemetry, which it is
                // bound to later, needs networking first; the bind below closes that cycle.
                PlatformTelemetryNetworkingMetrics platformTelemetryNetworkingMetrics = new PlatformTelemetryNetworkingMetrics();
                NetworkingComposer networkingComposer = NetworkingComposer.INSTANCE;
                NetworkingOptions networkingOptions = options.getNetworkingOptions();
                // Each networking setting is read only when networkingOptions is non-null and is
                // null otherwise; NetworkingComposer replaces a null config, transport or request
                // options with defaults.
                NetworkingConfig networkingConfig = networkingOptions != null ? networkingOptions.getConfig$platform_release() : null;
                if (networkingOptions != null) {
                    networkingTransport = networkingOptions.getTransport();
                } else {
                    networkingTransport = null;
                }
                NetworkingInternal networking = networkingComposer.make(networkingConfig, networkingTransport, networkingOptions != null ? networkingOptions.getRequestOptions() : null, platformTelemetryNetworkingMetrics);
                // Networking gets the identity before telemetry is built on top of it, so
                // telemetry receives a networking service that already has one.
                networking.bindIdentity(identificationInternal);
                TelemetryInternal telemetry = TelemetryComposer.INSTANCE.make(activity, identificationInternal, networking, options.getTelemetryOptions());
                // From here on, the metrics object that was handed to networking refers to the
                // telemetry just built.
                platformTelemetryNetworkingMetrics.bind(telemetry);
                // Called only after bind, so by this point the metrics object already refers to a
                // telemetry service.
                networking.enableTelemetry();
                // Process-wide static state: the legacy Telemetry observer now wraps this
                // telemetry, and every later make that gets past identification sets it again.
                Telemetry.setObserver(new PlatformTelemetryInverseObserver(telemetry));
                AuthenticationComposer authenticationComposer = AuthenticationComposer.INSTANCE;
                // Authentication receives identification, networking, device info and telemetry,
                // and it is the last step that can fail. Configuration, built after it, returns
                // its service directly, so once this succeeds the build always completes.
                Outcome authenticationOutcome = authenticationComposer.make(applicationContext, identificationInternal, networking, deviceInfo, telemetry);
                if (!(authenticationOutcome instanceof Outcome.Success)) {
                    if (authenticationOutcome instanceof Outcome.Failure) {
                        // Releases networking, device info and telemetry from this call; tracking
                        // transparency and identification get no dispose call here.
                        networking.dispose();
                        deviceInfo.dispose();
                        telemetry.dispose();
                        // Replaces the observer set above with one that wraps null, so the
                        // process-wide Telemetry hook no longer refers to the disposed telemetry.
                        Telemetry.setObserver(new PlatformTelemetryInverseObserver(null));
                        return new Outcome.Failure(((Outcome.Failure)authenticationOutcome).getError());
                    }
                    // Reached only if Outcome has a case other than Success and Failure.
                    throw new NoWhenBranchMatchedException();
                }
                AuthenticationServiceInternal authenticationServiceInternal = (AuthenticationServiceInternal)(((Outcome.Success)authenticationOutcome).getValue());
                ConfigurationComposer configurationComposer = ConfigurationComposer.INSTANCE;
                ConfigurationInternal configuration = configurationComposer.make(applicationContext, options.getConfigurationOptions(), identificationInternal, deviceInfo, networking, telemetry);
                return new Outcome.Success(new PlatformCoreServices(trackingTransparency, identificationInternal, deviceInfo, networking, telemetry, configuration, authenticationServiceInternal));
            }
            // Identification's error is passed on in a new Failure; at this point no other service
            // that needs disposing exists.
            if (identificationOutcome instanceof Outcome.Failure) {
                return new Outcome.Failure(((Outcome.Failure)identificationOutcome).getError());
            }
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * The parameter order differs from the order the fields are declared in: tracking
     * transparency, identification, device info, networking, telemetry, configuration, then
     * authentication. The call in make follows this order.
     */
    public PlatformCoreServices(TrackingTransparency trackingTransparency, IdentificationInternal identification, DeviceInfoInternal deviceInfo, NetworkingInternal networking, TelemetryInternal telemetry, ConfigurationInternal configuration, AuthenticationServiceInternal authentication) {
        this.trackingTransparency = trackingTransparency;
        this.identification = identification;
        this.deviceInfo = deviceInfo;
        this.networking = networking;
        this.telemetry = telemetry;
        this.configuration = configuration;
        this.authentication = authentication;
    }

    public final AuthenticationServiceInternal getAuthentication() {
        return this.authentication;
    }

    public final ConfigurationInternal getConfiguration() {
        return this.configuration;
    }

    public final DeviceInfoInternal getDeviceInfo() {
        return this.deviceInfo;
    }

    public final IdentificationInternal getIdentification() {
        return this.identification;
    }

    public final NetworkingInternal getNetworking() {
        return this.networking;
    }

    public final TelemetryInternal getTelemetry() {
        return this.telemetry;
    }

    public final TrackingTransparency getTrackingTransparency() {
        return this.trackingTransparency;
    }
}
