/*
 * Converts milliseconds to whole seconds, truncating the remainder: 1999 becomes 1.
 */
package com.beltatia.platform_unity.services.networking;

public final class NetworkingWireDtosKt {
  static final int millisecondsToSeconds(long milliseconds) {
    return (int)(milliseconds / 1000L);
  }
}
