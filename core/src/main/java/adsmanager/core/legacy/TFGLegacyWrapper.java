package adsmanager.core.legacy;

import adsmanager.core.api.IPlatformWrapper;

import android.app.Activity;

import com.eldatec.libs.analytics.AnalyticsInfoRetriever;
import com.eldatec.libs.analytics.AnalyticsManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Adapts the standalone analytics library (com.eldatec.libs.analytics) to IPlatformWrapper, as
 * WLPPlatformWrapper does for the platform SDK.
 */
public final class TFGLegacyWrapper implements IPlatformWrapper {
    private final Activity activity;

    public TFGLegacyWrapper(Activity activity) {
        this.activity = activity;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    @Override
    public boolean isFirstSession() {
        return AnalyticsInfoRetriever.isFirstRun(this.activity);
    }

    @Override
    public int getActivateDateTimestamp() {
        // The stored date is a UTC day, returned as epoch seconds; a missing or bad date gives 0.
        String dateStr = AnalyticsInfoRetriever.getActivationDate(this.activity);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(dateStr);
            return date != null ? (int) (date.getTime() / 1000) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void setActivateDateTimestamp(int timestamp) {
    }

    @Override
    public int getSessionCount() {
        return (int) AnalyticsInfoRetriever.getSessionCount(this.activity);
    }

    @Override
    public void setSessionCount(int count) {
    }

    @Override
    public String getFirstInstallId() {
        return AnalyticsInfoRetriever.getFirstInstallId(this.activity);
    }

    @Override
    public void setFirstInstallId(String firstInstallId) {
    }

    @Override
    public void sendAnalyticsEvent(String eventName, Map<String, String> params) {
        // Events sent before the analytics library is initialized have nowhere to go.
        AnalyticsManager analytics = AnalyticsManager.Companion.getInstance();
        if (analytics != null) {
            analytics.sendEvent(eventName, params);
        }
    }
}
