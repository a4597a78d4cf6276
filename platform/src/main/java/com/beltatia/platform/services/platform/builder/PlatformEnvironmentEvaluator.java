/*
 * Picks the target environment: determineEnvironment takes no input and returns
 * PlatformEnvironment.STAGING on every call.
 */
package com.beltatia.platform.services.platform.builder;

import com.beltatia.platform.api.PlatformEnvironment;

/**
 * Chooses the platform environment a build should target.
 */
public final class PlatformEnvironmentEvaluator {
    public static final PlatformEnvironmentEvaluator INSTANCE = new PlatformEnvironmentEvaluator();

    private PlatformEnvironmentEvaluator() {
    }

    public final PlatformEnvironment determineEnvironment() {
        return PlatformEnvironment.STAGING;
    }
}
