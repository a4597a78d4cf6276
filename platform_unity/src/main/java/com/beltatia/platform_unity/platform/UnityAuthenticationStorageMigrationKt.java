/*
 * Declares a private log tag constant used by the legacy migration code.
 */
package com.beltatia.platform_unity.platform;

public final class UnityAuthenticationStorageMigrationKt {
  private static final String LEGACY_MIGRATION_LOG_TAG = "Authentication";
}
