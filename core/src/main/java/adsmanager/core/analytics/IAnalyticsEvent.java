package adsmanager.core.analytics;

import java.util.Map;

/** Base analytics event: a name and its string parameters. */
public interface IAnalyticsEvent {
    String getName();
    /**
     * Keys and values are both strings; callers format numbers themselves.
     */
    Map<String, String> getParameters();
}
