/*
 * Bundled-scope source that holds no bundled data: every read fails with FileNotFound.
 */
package com.beltatia.platform.services.configuration;

import com.beltatia.platform.api.Outcome;

public final class EmptyConfigurationBundledScopeSource implements ConfigurationBundledScopeSource {
    @Override
    public Outcome<String, ConfigurationBundledFailure> read(String assetPath) {
        // Still rejects a null path with NullPointerException.
        assetPath.getClass();
        return new Outcome.Failure<>(ConfigurationBundledFailure.FileNotFound.INSTANCE);
    }
}
