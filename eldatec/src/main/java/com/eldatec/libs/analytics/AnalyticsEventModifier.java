/*
 * Lets a hook edit an event's parameter map, given the event name.
 */
package com.eldatec.libs.analytics;

import java.util.Map;

public interface AnalyticsEventModifier {
    void editParameters(String str, Map<String, String> map);
}
