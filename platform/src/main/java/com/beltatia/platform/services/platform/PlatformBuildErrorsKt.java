/*
 * Turns a build error into the string code used on the wire, one code for each of the four error
 * kinds, by testing the kinds with instanceof one after another. The empty annotated method beside
 * it only carries an annotation for the getter.
 */
package com.beltatia.platform.services.platform;

import kotlin.NoWhenBranchMatchedException;
import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.PlatformBuildError;

public final class PlatformBuildErrorsKt {
    /**
     * Has an empty body and is never called here; it exists only to hold this annotation.
     */
    @PlatformBindingApi
    public static void getWireCode$annotations(PlatformBuildError platformBuildError) {
    }

    /**
     * Maps each known subtype to its wire code. Any other value, null included, falls through to
     * a NoWhenBranchMatchedException.
     */
    public static final String getWireCode(PlatformBuildError platformBuildError) {
        if (platformBuildError instanceof PlatformBuildError.InvalidConfig) {
            return PlatformBuildErrorWireCodes.INVALID_CONFIG;
        }
        if (platformBuildError instanceof PlatformBuildError.PersistFailed) {
            return PlatformBuildErrorWireCodes.PERSIST_FAILED;
        }
        if (platformBuildError instanceof PlatformBuildError.AlreadyInitialized) {
            return PlatformBuildErrorWireCodes.ALREADY_INITIALIZED;
        }
        if (platformBuildError instanceof PlatformBuildError.FailedToInitialize) {
            return PlatformBuildErrorWireCodes.FAILED_TO_INITIALIZE;
        }
        // A subtype with no branch above ends here too, so each new subtype needs its own branch.
        throw new NoWhenBranchMatchedException();
    }
}
