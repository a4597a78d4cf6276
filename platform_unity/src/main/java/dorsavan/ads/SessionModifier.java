package dorsavan.ads;

import com.beltatia.platform.services.analytics.AnalyticsHeaderModifier;
import com.beltatia.platform_unity.services.analytics.AnalyticsWrapper;

import java.util.Map;

/** Adds the header that Unity set through AnalyticsWrapper.SetHeader to each session header. */
public final class SessionModifier implements AnalyticsHeaderModifier {
    @Override
    public void editHeader(Map<String, String> map) {
        AnalyticsWrapper.applyHeader(map);
    }
}
