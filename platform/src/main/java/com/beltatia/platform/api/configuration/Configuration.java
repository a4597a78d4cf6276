package com.beltatia.platform.api.configuration;

import java.util.List;

import dorsavan.ads.jj0;

public interface Configuration {
   void cleanDiskCache(jj0 callback);

   void fetchScopes(List<String> scopes, ConfigSource source, ConfigurationFetchArguments arguments, jj0 callback);

   /**
    * This overload takes no ConfigSource, so the source used is up to the implementation.
    */
   void fetchScopes(List<String> scopes, ConfigurationFetchArguments arguments, jj0 callback);
}
