package com.beltatia.platform.services.authentication;

import kotlin.NoWhenBranchMatchedException;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.authentication.AuthenticationError;
import com.beltatia.platform.api.authentication.AuthenticationErrorKt;
import com.beltatia.platform.api.authentication.AuthenticationSuccess;

/* Helpers that read the account, origin and status from the Outcome an authentication call returns. */
public final class AuthenticationOutcomesKt {

    /* The account the call produced, or null on failure. */
    public static PlayerAccount getAccount(Outcome outcome) {
        // The cast assumes a Success value is an AuthenticationSuccess; any other type throws
        // ClassCastException.
        if (outcome instanceof Outcome.Success) return ((AuthenticationSuccess) ((Outcome.Success) outcome).getValue()).getAccount$platform_release();
        if (outcome instanceof Outcome.Failure) return null;
        // Reached only when outcome is neither Success nor Failure, including null. If the call
        // returns, the method returns null.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * An empty method that only carries the annotation; it has no behaviour.
     */
    @PlatformBindingApi
    public static void getAccount$annotations(Outcome outcome) { }

    /* Where the answer came from (LOCAL or FROM_REQUEST), on success and on failure. */
    public static AuthenticationAnswerOrigin getOrigin(Outcome outcome) {
        if (outcome instanceof Outcome.Success) return ((AuthenticationSuccess) ((Outcome.Success) outcome).getValue()).getOrigin$platform_release();
        // On failure the origin comes from the error, so unlike getAccount this gives a value on
        // both branches. The cast assumes an AuthenticationError.
        if (outcome instanceof Outcome.Failure) return AuthenticationErrorKt.getOrigin((AuthenticationError) ((Outcome.Failure) outcome).getError());
        throw new NoWhenBranchMatchedException();
    }

    @PlatformBindingApi
    public static void getOrigin$annotations(Outcome outcome) { }

    /* The status the call ends in, on success and on failure. */
    public static AuthenticationStatus getStatus(Outcome outcome) {
        if (outcome instanceof Outcome.Success) return ((AuthenticationSuccess) ((Outcome.Success) outcome).getValue()).getStatus$platform_release();
        // Same as getOrigin: the status is read from the error on failure.
        if (outcome instanceof Outcome.Failure) return AuthenticationErrorKt.getStatus((AuthenticationError) ((Outcome.Failure) outcome).getError());
        throw new NoWhenBranchMatchedException();
    }

    @PlatformBindingApi
    public static void getStatus$annotations(Outcome outcome) { }

    /* The raw kind name of an error ("create", "authenticate" or "switch"). */
    public static String getWireKind(AuthenticationError error) {
        // Returns the lowercase raw name, e.g. SWITCH_ACCOUNT gives "switch".
        return AuthenticationErrorKindKt.getKind(error).getRawName();
    }

    @PlatformBindingApi
    public static void getWireKind$annotations(AuthenticationError error) { }
}
