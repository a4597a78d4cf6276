/*
 * Formats a list of configuration errors into a single readable message.
 */
package com.beltatia.platform.api.configuration;

import com.beltatia.platform.services.configuration.ConfigurationError;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class ConfigurationScopesKt {
   public static final String joinedMessage(List<ConfigurationError> errors) {
      // Separator is a newline, with no prefix or suffix, and limit -1 keeps every error; two
      // errors give "[T1:'m1']" and "[T2:'m2']" on separate lines.
      return CollectionsKt.joinToString((Iterable)errors, "\n", "", "", -1, "...", new Function1() {
         public Object invoke(Object item) {
            ConfigurationError error = (ConfigurationError)item;
            return "[" + error.getErrorType() + ":'" + error.getMessage() + "']";
         }
      });
   }
}
