/*
 * Declares callback-based configuration operations: clearing the disk cache and fetching named
 * scopes, each reporting an Outcome that holds either the result or a typed error.
 */
package com.beltatia.platform.api.configuration;

import java.util.List;

import com.beltatia.platform.api.Outcome;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface Configuration {
   void cleanDiskCache(Function1<Outcome<Unit, ConfigurationCacheError>, Unit> callback);

   void fetchScopes(List<String> scopes, ConfigSource source, ConfigurationFetchArguments arguments, Function1<Outcome<ConfigurationScopes, ConfigurationFetchError>, Unit> callback);

   /**
    * This overload takes no ConfigSource, so the implementation chooses the source.
    */
   void fetchScopes(List<String> scopes, ConfigurationFetchArguments arguments, Function1<Outcome<ConfigurationScopes, ConfigurationFetchError>, Unit> callback);
}
