/*
 * Lets a hook add to or change an analytics header map in place.
 */
package com.eldatec.libs.analytics;

import java.util.Map;

public interface AnalyticsHeaderModifier {
    void editHeader(Map<String, String> map);
}
