package com.beltatia.platform.services.configuration;

import com.beltatia.platform.api.configuration.ConfigSource;
import com.beltatia.platform.api.configuration.ConfigurationFetchArguments;

import java.util.List;

import kotlin.jvm.functions.Function1;

public interface ConfigurationProvider {
    ConfigSource getSource();

    /**
     * Results come back through the callback, not a return value, so completion may be
     * asynchronous.
     */
    void getScopes(List<String> list, ConfigurationFetchArguments configurationFetchArguments, Function1 callback);
}
