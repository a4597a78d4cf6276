package com.beltatia.platform.api.configuration;

import com.beltatia.platform.services.configuration.ConfigurationError;

import java.util.List;

import dorsavan.ads.ir;
import dorsavan.ads.jj0;

public final class ConfigurationScopesKt {
   /**
    * Formats each error as [type:'message'] and joins them with newlines, so two errors give two
    * lines.
    */
   public static final String joinedMessage(List<ConfigurationError> errors) {
      return ir.j0((Iterable)errors, "\n", null, null, new jj0() {
         public Object invoke(Object item) {
            ConfigurationError error = (ConfigurationError)item;
            return "[" + error.getErrorType() + ":'" + error.getMessage() + "']";
         }
      }, 30);
   }
}
