/*
 * Filters messages by a shared, changeable minimum level, then writes them to Android's log under
 * one tag. Both log overloads map each level to a numeric severity and drop anything below the
 * current threshold. debugLog defers building its message until the DEBUG check passes.
 * logUnconditional skips the filter entirely.
 */
package adsmanager.core.utils;

import adsmanager.core.api.LogLevel;

import android.util.Log;


import kotlin.jvm.functions.Function0;

public final class WildLogger {
  public static final WildLogger INSTANCE = new WildLogger();
  private static final String TAG = "WildAdsSDK";
  /**
   * Starts at WARNING and is volatile, so a level set on one thread takes effect for logging on
   * every thread.
   */
  private static volatile LogLevel logLevel = LogLevel.WARNING;

  private WildLogger() {}

  /**
   * Ranks levels from VERBOSE at 0 to ERROR at 4, and isLoggable compares these ranks.
   */
  private int getSeverity(LogLevel level) {
    switch (level) {
      case VERBOSE:
        return 0;
      case DEBUG:
        return 1;
      case INFO:
        return 2;
      case WARNING:
        return 3;
      case ERROR:
        return 4;
      default:
        throw new kotlin.NoWhenBranchMatchedException();
    }
  }

  public final LogLevel getLogLevel() {
    return logLevel;
  }

  public final void setLogLevel(LogLevel logLevel) {
    WildLogger.logLevel = logLevel;
  }

  /**
   * At the default WARNING (3), INFO (2) is dropped while ERROR (4) passes.
   */
  public final boolean isLoggable(LogLevel level) {
    return getSeverity(level) >= getSeverity(logLevel);
  }

  public final void log(String message, LogLevel level) {
    if (!isLoggable(level)) {
      return;
    }
    switch (level) {
      case VERBOSE:
        Log.v(TAG, message);
        return;
      case DEBUG:
        Log.d(TAG, message);
        return;
      case INFO:
        Log.i(TAG, message);
        return;
      case WARNING:
        Log.w(TAG, message);
        return;
      case ERROR:
        Log.e(TAG, message);
        return;
      default:
        throw new kotlin.NoWhenBranchMatchedException();
    }
  }

  public final void log(String message, LogLevel level, Throwable throwable) {
    if (!isLoggable(level)) {
      return;
    }
    switch (level) {
      case VERBOSE:
        Log.v(TAG, message, throwable);
        return;
      case DEBUG:
        Log.d(TAG, message, throwable);
        return;
      case INFO:
        Log.i(TAG, message, throwable);
        return;
      case WARNING:
        Log.w(TAG, message, throwable);
        return;
      case ERROR:
        Log.e(TAG, message, throwable);
        return;
      default:
        throw new kotlin.NoWhenBranchMatchedException();
    }
  }

  /**
   * The supplier runs only when DEBUG passes the filter, so a costly message string is never built
   * when it would be discarded.
   */
  public final void debugLog(Function0 message) {
    if (isLoggable(LogLevel.DEBUG)) {
      log((String) message.invoke(), LogLevel.DEBUG);
    }
  }

  /**
   * Always writes at info level, whatever the current threshold.
   */
  public final void logUnconditional(String message) {
    Log.i(TAG, message);
  }
}
