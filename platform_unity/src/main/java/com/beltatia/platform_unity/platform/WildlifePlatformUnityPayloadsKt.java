/*
 * Declares only a private log tag string for the payload code.
 */
package com.beltatia.platform_unity.platform;

public final class WildlifePlatformUnityPayloadsKt {
  private static final String TAG = "WildlifePlatformPayloads";
}
