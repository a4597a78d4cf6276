/*
 * Builds the authentication service from identification, networking, device info and telemetry,
 * plus an account store for the tenant, then runs initialize before returning it. The result is an
 * Outcome: success wraps the initialized implementation, and a failed initialize is mapped to a
 * platform build error. The single shared INSTANCE holds no state, so it can be reused for every
 * build.
 */
package com.beltatia.platform.services.platform.builder.composers;

import kotlin.NoWhenBranchMatchedException;
import android.content.Context;

import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformBuildError;
import com.beltatia.platform.api.PlatformService;
import com.beltatia.platform.api.telemetry.Telemetry;
import com.beltatia.platform.services.authentication.AuthenticationDependencies;
import com.beltatia.platform.services.authentication.AuthenticationImpl;
import com.beltatia.platform.services.authentication.AuthenticationInitFailure;
import com.beltatia.platform.services.authentication.AuthenticationServiceInternal;
import com.beltatia.platform.services.authentication.AuthenticationStorage;
import com.beltatia.platform.services.deviceinfo.DeviceInfoInternal;
import com.beltatia.platform.services.identification.IdentificationInternal;
import com.beltatia.platform.services.networking.NetworkingInternal;

public final class AuthenticationComposer {
    public static final AuthenticationComposer INSTANCE = new AuthenticationComposer();

    private AuthenticationComposer() {
    }

    /**
     * Builds authentication and initializes it. Only an initialized instance is returned. A failed
     * initialize becomes FailedToInitialize for AUTHENTICATION, carrying the init failure's
     * message.
     */
    public final Outcome<AuthenticationServiceInternal, PlatformBuildError> make(Context context, IdentificationInternal identification, NetworkingInternal networking, DeviceInfoInternal deviceInfo, Telemetry telemetry) {
        // The account store is scoped by the tenant id read from identification, so identification
        // has to be built first.
        AuthenticationImpl impl = new AuthenticationImpl(new AuthenticationDependencies(identification, networking, deviceInfo, telemetry, AuthenticationStorage.INSTANCE.makeAccountStore(context, identification.getTenantId()), null, null, 96, null), null);
        // Initialize runs once, right after construction, and the instance is never handed out
        // before this call finishes.
        Outcome outcome = impl.initialize();
        if (outcome instanceof Outcome.Success) {
            return new Outcome.Success(impl);
        }
        // On this Failure the PlatformCoreServices builder disposes the networking, device info
        // and telemetry it passed in, and resets the legacy observer.
        if (outcome instanceof Outcome.Failure) {
            // The cast requires initialize to report an AuthenticationInitFailure; any other error
            // type would throw ClassCastException here instead of producing a build error.
            return new Outcome.Failure(new PlatformBuildError.FailedToInitialize(PlatformService.AUTHENTICATION, ((AuthenticationInitFailure)((Outcome.Failure) outcome).getError()).getMessage()));
        }
        // Reached only if the outcome is neither Success nor Failure, which ends the exhaustive
        // type check.
        throw new NoWhenBranchMatchedException();
    }
}
