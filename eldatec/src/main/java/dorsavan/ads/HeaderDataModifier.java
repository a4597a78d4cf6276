package dorsavan.ads;

import com.eldatec.libs.analytics.AnalyticsHeaderModifier;
import com.eldatec.libs.analytics.unity.AnalyticsWrapper;

import java.util.Map;

/** Adds the header that Unity set through AnalyticsWrapper.SetHeader. */
public final class HeaderDataModifier implements AnalyticsHeaderModifier {
    @Override
    public void editHeader(Map<String, String> map) {
        AnalyticsWrapper.addHeader(map);
    }
}
