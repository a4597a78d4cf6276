/*
 * Wraps another configuration manager and forwards every call unchanged, except fetchConfig. That
 * method first asks the debug hooks whether a configuration error is being forced, and only then
 * reaches the wrapped manager.
 */
package adsmanager.core.debug;

import adsmanager.core.api.IWildAdsMetadata;
import adsmanager.core.configuration.IConfigurationManager;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

public final class DebugConfigurationManager implements IConfigurationManager {

    /**
     * Receives every call; this class keeps no state of its own.
     */
    private final IConfigurationManager delegate;

    @Override
    public void updatePlayerId(String playerId) {
        delegate.updatePlayerId(playerId);
    }

    public DebugConfigurationManager(IConfigurationManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setConfigParams(Map<String, String> paramsMap) {
        delegate.setConfigParams(paramsMap);
    }

    @Override
    public void setMetadata(IWildAdsMetadata metadata) {
        delegate.setMetadata(metadata);
    }

    @Override
    public <T> Object getCachedConfig(Class<T> type, Continuation<? super T> $completion) {
        // Cached reads do not check the debug hook, so they still succeed while a forced
        // configuration error is switched on.
        return delegate.getCachedConfig(type, $completion);
    }

    @Override
    public <T> Object fetchConfig(Class<T> type, Continuation<? super T> $completion) {
        // When the forced-config flag is set, this throws ConfigError.NetworkError and the wrapped
        // manager is never asked to fetch.
        SdkDebugHooks.INSTANCE.maybeThrowForcedConfigError();
        return delegate.fetchConfig(type, $completion);
    }

    @Override
    public Object initialize(String scopeName, String apiKey, String playerId, List<? extends Class<?>> configClasses, Continuation<? super Unit> $completion) {
        return delegate.initialize(scopeName, apiKey, playerId, configClasses, $completion);
    }
}
