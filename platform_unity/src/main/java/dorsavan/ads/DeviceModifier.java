package dorsavan.ads;

import com.beltatia.platform.services.analytics.AnalyticsEventModifier;
import com.beltatia.platform_unity.services.analytics.AnalyticsWrapper;

import java.util.Map;

/** Adds the extra data that Unity set through AnalyticsWrapper.SetExtraData to each event. */
public final class DeviceModifier implements AnalyticsEventModifier {
    @Override
    public void editParameters(String event, Map<String, String> map) {
        AnalyticsWrapper.applyExtraData(event, map);
    }
}
