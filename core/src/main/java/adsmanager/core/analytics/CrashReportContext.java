/*
 * Accepts session keys, named events with string parameters, and field-value error records.
 */
package adsmanager.core.analytics;

import java.util.Map;

public interface CrashReportContext {
  void setSessionKeys(SdkSessionKeys keys);

  void logEvent(String key, Map<String, String> params);

  void logError(String field, String value);
}
