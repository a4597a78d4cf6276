/*
 * Implements IPlatformWrapper for one activity on top of the platform analytics services. The
 * first-session flag and activation date come from legacy analytics info read with the activity.
 * The first install id and event sending go through the analytics manager singleton.
 */
package adsmanager.core.platform;

import adsmanager.core.api.IPlatformWrapper;

import android.app.Activity;

import com.beltatia.platform.services.analytics.AnalyticsInfoRetriever;
import com.beltatia.platform.services.analytics.AnalyticsManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class WLPPlatformWrapper implements IPlatformWrapper {
    private final Activity activity;

    public WLPPlatformWrapper(Activity activity) {
        this.activity = activity;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    /**
     * Fetched from the singleton on each use rather than cached.
     */
    private final AnalyticsManager getAnalytics() {
        return AnalyticsManager.Companion.getInstance();
    }

    @Override
    public boolean isFirstSession() {
        return AnalyticsInfoRetriever.getLegacyIsFirstRun(this.activity);
    }

    @Override
    public int getActivateDateTimestamp() {
        // The stored date is parsed as yyyy-MM-dd at UTC midnight and converted from milliseconds
        // to whole seconds; any parse failure, including a null string, yields 0.
        String dateStr = AnalyticsInfoRetriever.getLegacyActivationDate(this.activity);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(dateStr);
            return date != null ? (int)(date.getTime() / 1000) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void setActivateDateTimestamp(int timestamp) {
    }

    @Override
    public int getSessionCount() {
        return 0;
    }

    @Override
    public void setSessionCount(int count) {
    }

    @Override
    public String getFirstInstallId() {
        return this.getAnalytics().getFIU();
    }

    @Override
    public void setFirstInstallId(String firstInstallId) {
    }

    @Override
    public void sendAnalyticsEvent(String eventName, Map<String, String> params) {
        this.getAnalytics().sendEvent(eventName, params);
    }
}
