package dorsavan.ads;

import com.eldatec.libs.analytics.AnalyticsEventModifier;
import com.eldatec.libs.analytics.unity.AnalyticsWrapper;

import java.util.Map;

/** Adds the extra data that Unity set through AnalyticsWrapper.SetExtraData to each event. */
public final class ExtraDataModifier implements AnalyticsEventModifier {
    @Override
    public void editParameters(String event, Map<String, String> map) {
        AnalyticsWrapper.addExtraData(event, map);
    }
}
