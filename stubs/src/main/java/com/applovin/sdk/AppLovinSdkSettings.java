// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, an AAR): the ad network is not rebuilt.
// Keeps the extra parameters the app sets, for the SDK's ads to read.
package com.applovin.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new ConcurrentHashMap<>();

    public void setVerboseLogging(boolean verboseLogging) {
    }

    public void setMuted(boolean muted) {
    }

    public void setShouldFailAdDisplayIfDontKeepActivitiesIsEnabled(boolean value) {
    }

    public void setUserIdentifier(String userIdentifier) {
    }

    public void setExtraParameter(String key, String value) {
        if (value == null) extraParameters.remove(key); else extraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }
}
