/*
 * Builds and initializes the Singular service from identification and analytics, turning every
 * creation or initialization problem into a PlatformBuildError instead of an exception. Its
 * dependencies come from a static, swappable factory that defaults to DefaultSingularDependencies.
 * Replacing or resetting that factory affects every later make in the process.
 */
package com.beltatia.platform.services.platform.builder.composers;

import kotlin.NoWhenBranchMatchedException;
import android.content.Context;

import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformBuildError;
import com.beltatia.platform.api.PlatformService;
import com.beltatia.platform.api.analytics.Analytics;
import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.services.singular.PlatformSingularDependencies;
import com.beltatia.platform.services.singular.SingularImpl;
import com.beltatia.platform.utilities.logging.PlatformLog;
import com.beltatia.platform.utilities.logging.PlatformLogLevel;

import kotlin.jvm.functions.Function3;

/**
 * Composes the Singular service from the already-built core services.
 *
 * <p>The service is returned already initialized, or not at all.
 */
public final class SingularComposer {
    public static final SingularComposer INSTANCE = new SingularComposer();

    private static final Function3 defaultDependencies = DefaultSingularDependencies.INSTANCE;

    /**
     * Volatile, so a factory set on one thread is seen by make on another.
     */
    private static volatile Function3 makeDependencies = defaultDependencies;

    private SingularComposer() {
    }

    /**
     * Logs at ERROR and builds FailedToInitialize from the text plus the exception message, or the
     * exception itself when the message is null. For example, a message of boom gives "Singular
     * could not be created. boom".
     */
    private final Outcome<SingularImpl, PlatformBuildError> failed(String str, Exception exc) {
        PlatformLog.INSTANCE.log(PlatformLogLevel.ERROR, PlatformService.SINGULAR.getRawName(), str, exc);
        String message = exc.getMessage();
        return new Outcome.Failure(new PlatformBuildError.FailedToInitialize(PlatformService.SINGULAR, str + " " + String.valueOf(message != null ? (Object) message : (Object) exc)));
    }

    public final Function3 getMakeDependencies$platform_release() {
        return makeDependencies;
    }

    /**
     * Assembles Singular and initializes it.
     */
    public final Outcome<SingularImpl, PlatformBuildError> make(Context context, Identification identification, Analytics analytics) {
        // Construction and initialization may throw; either is reported as a build failure.
        SingularImpl impl;
        try {
            // A factory that returns some other type fails the cast inside this try, so it is
            // reported as a creation failure.
            impl = new SingularImpl((PlatformSingularDependencies) makeDependencies.invoke(context, identification, analytics));
        } catch (Exception e) {
            return failed("Singular could not be created.", e);
        }

        Outcome outcomeInitialize;
        try {
            outcomeInitialize = impl.initialize();
        } catch (Exception e) {
            // Once the impl exists, each failure path disposes it before returning.
            impl.dispose();
            return failed("Singular threw while it initialized.", e);
        }

        if (outcomeInitialize instanceof Outcome.Success) {
            return new Outcome.Success(impl);
        }
        if (outcomeInitialize instanceof Outcome.Failure) {
            impl.dispose();
            // A refusal from initialize is reported as AlreadyInitialized rather than
            // FailedToInitialize, with the refusal's error embedded in the message.
            return new Outcome.Failure(new PlatformBuildError.AlreadyInitialized(PlatformService.SINGULAR, "Singular refused to initialize: " + ((Outcome.Failure) outcomeInitialize).getError() + "."));
        }
        throw new NoWhenBranchMatchedException();
    }

    public final void reset$platform_release() {
        makeDependencies = defaultDependencies;
    }

    public final void setMakeDependencies$platform_release(Function3 makeDependencies) {
        SingularComposer.makeDependencies = makeDependencies;
    }
}
