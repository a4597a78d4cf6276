/*
 * Builds the identification service and runs its initialize step before returning it, so callers
 * receive either an initialized service or a build error. A failure from initialize becomes
 * PlatformBuildError.PersistFailed, tagged with IDENTIFICATION.
 */
package com.beltatia.platform.services.platform.builder.composers;

import kotlin.NoWhenBranchMatchedException;
import android.content.Context;

import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformBuildError;
import com.beltatia.platform.api.PlatformEnvironment;
import com.beltatia.platform.api.PlatformService;
import com.beltatia.platform.api.identification.IdentificationOptions;
import com.beltatia.platform.services.identification.IdentificationDependencies;
import com.beltatia.platform.services.identification.IdentificationImpl;
import com.beltatia.platform.services.identification.IdentificationInternal;
import com.beltatia.platform.services.identification.IdentityPersistFailure;

public final class IdentificationComposer {
    public static final IdentificationComposer INSTANCE = new IdentificationComposer();

    private IdentificationComposer() {
    }

    public final Outcome<IdentificationInternal, PlatformBuildError> make(Context context, String tenantId, PlatformEnvironment environment, IdentificationOptions identificationOptions) {
        IdentificationDependencies identificationDependencies = new IdentificationDependencies(context, tenantId, environment);
        // Null options are replaced with a new default IdentificationOptions; options that are
        // given are passed on as they are.
        IdentificationImpl impl = identificationOptions == null ? new IdentificationImpl(identificationDependencies, new IdentificationOptions()) : new IdentificationImpl(identificationDependencies, identificationOptions);
        Outcome outcome = impl.initialize();
        if (outcome instanceof Outcome.Success) {
            // On success the value from initialize is discarded and the impl itself is returned.
            return new Outcome.Success(impl);
        }
        if (outcome instanceof Outcome.Failure) {
            // The error is cast to IdentityPersistFailure, so a different error type would throw
            // ClassCastException here; only its message is kept.
            return new Outcome.Failure(new PlatformBuildError.PersistFailed(PlatformService.IDENTIFICATION, ((IdentityPersistFailure)((Outcome.Failure) outcome).getError()).getMessage()));
        }
        throw new NoWhenBranchMatchedException();
    }
}
