/*
 * Routes platform log entries to native Unity code. enable converts an integer into a
 * PlatformLogLevel and installs a sink that passes each entry's level value and message to
 * nativeOnLog; when that conversion answers null, logging is disabled instead. forwardLog sends
 * one entry directly, bypassing the sink.
 */
package com.beltatia.platform_unity.logging;

import com.beltatia.platform.utilities.logging.PlatformLog;
import com.beltatia.platform.utilities.logging.PlatformLogLevel;
import com.beltatia.platform.utilities.logging.PlatformLogSink;

public final class LoggingUnityBridge {
  public static final LoggingUnityBridge INSTANCE = new LoggingUnityBridge();

  private LoggingUnityBridge() {}

  // Forwards a log entry to the native Unity side as the raw level value and message.
  private native void nativeOnLog(int level, String message);

  public static void forwardLog(PlatformLogLevel level, String message) {
    forwardToNative(level, message);
  }

  public static final void disable() {
    PlatformLog.INSTANCE.setSink(null, PlatformLogLevel.FATAL);
  }

  public static final void enable(int minimumLogLevel) {
    PlatformLogLevel level = PlatformLogLevel.Companion.from(minimumLogLevel);
    if (level == null) { disable(); return; }
    PlatformLog.INSTANCE.setSink(sink, level);
  }

  /**
   * Created once, so each enable call installs the same sink.
   */
  private static final PlatformLogSink sink = LoggingUnityBridge::forwardToNative;

  private static void forwardToNative(PlatformLogLevel level, String message) {
    INSTANCE.nativeOnLog(level.getValue(), message);
  }

}
