// Stand-in for the Singular SDK: the configuration handed to Singular.init.
package com.singular.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps only the API key, handlers, custom SDID and global properties; the secret, session timeout
 * and Facebook app id are ignored here, unlike Singular's SDK, which keeps them.
 */
public class SingularConfig {
    final String apiKey;
    SingularDeviceAttributionHandler deviceAttributionHandler;
    SDIDAccessorHandler sdidAccessorHandler;
    String customSdid;
    final Map<String, String> globalProperties = new LinkedHashMap<>();

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
    }

    public SingularConfig withSessionTimeoutInSec(long seconds) {
        return this;
    }

    public SingularConfig withSingularDeviceAttribution(SingularDeviceAttributionHandler handler) {
        deviceAttributionHandler = handler;
        return this;
    }

    public SingularConfig withCustomSdid(String sdid, SDIDAccessorHandler handler) {
        customSdid = sdid;
        sdidAccessorHandler = handler;
        return this;
    }

    public SingularConfig withSdidAccessorHandler(SDIDAccessorHandler handler) {
        sdidAccessorHandler = handler;
        return this;
    }

    public SingularConfig withFacebookAppId(String appId) {
        return this;
    }

    public SingularConfig withGlobalProperty(String key, String value, boolean overrideExisting) {
        if (overrideExisting || !globalProperties.containsKey(key)) globalProperties.put(key, value);
        return this;
    }
}
