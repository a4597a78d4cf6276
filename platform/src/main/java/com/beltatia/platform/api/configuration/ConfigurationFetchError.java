/*
 * Wraps a list of configuration errors as a single PlatformError. Equality, hash code and toString
 * all depend only on that list, and the message is built by ConfigurationScopesKt.joinedMessage
 * from the same list. Companion.of is a factory that does the same thing as the constructor.
 */
package com.beltatia.platform.api.configuration;

import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.PlatformError;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConfigurationFetchError implements PlatformError {
  public static final Companion Companion = new Companion(null);
  private final List errors;

  public ConfigurationFetchError(List errors) {
    // Throws NullPointerException at construction for a null list; the list is stored as given,
    // not copied.
    errors.getClass();
    this.errors = errors;
  }

  @PlatformBindingApi
  public static void getErrors$annotations() {
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof ConfigurationFetchError)) {
      return false;
    }

    // Two errors are equal when their lists are equal element by element and in the same order.
    return Intrinsics.areEqual(this.errors, ((ConfigurationFetchError) obj).errors);
  }

  public final List getErrors() {
    return this.errors;
  }

  public String getMessage() {
    return ConfigurationScopesKt.joinedMessage(this.errors);
  }

  public int hashCode() {
    return this.errors.hashCode();
  }

  public String toString() {
    return "ConfigurationFetchError(errors=" + this.errors + ")";
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    @PlatformBindingApi
    public final ConfigurationFetchError of(List errors) {
      errors.getClass();
      // Same null check and result as calling the constructor directly.
      return new ConfigurationFetchError(errors);
    }
  }
}
