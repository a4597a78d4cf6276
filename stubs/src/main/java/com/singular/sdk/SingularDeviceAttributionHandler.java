// Stand-in for the Singular SDK: the handler of the device attribution that Singular reports.
package com.singular.sdk;

import java.util.Map;

public interface SingularDeviceAttributionHandler {
    void onDeviceAttributionInfoReceived(Map<String, Object> attributes);
}
