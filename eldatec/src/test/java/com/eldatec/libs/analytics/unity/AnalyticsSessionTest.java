/*
 * Drives one Robolectric activity through init, pause and resume against a local HTTP server set
 * as the Topaz endpoint, and checks the install facts, the session count and what the first upload
 * carries.
 */
package com.eldatec.libs.analytics.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.eldatec.libs.analytics.AnalyticsInfoRetriever;
import com.eldatec.libs.gdpr.GDPRHelper;

import java.util.List;

import localservers.LocalHttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSessionTest {
    private final LocalHttpServer endpoint = LocalHttpServer.start();

    public AnalyticsSessionTest() throws Exception {
    }

    @After
    public void stop() {
        endpoint.stop();
    }

    @Test
    public void installFactsSessionsAndConsentReachTheEndpoint() throws Exception {
        // Set before Init, and the backend reads this property at each upload.
        System.setProperty("analytics.topaz.url", endpoint.url("/topaz"));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // Gives the run a stored earlier access date before Init, which the later check expects to
        // be unchanged after the upload reloads the install facts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("last_access", "2020-01-01").commit();
        AnalyticsWrapper.Init(activity, false, null, 100, 30);
        // Runs the main-thread queue, where the init action creates the backend and opens the
        // first session.
        shadowOf(Looper.getMainLooper()).idle();
        String lastAccess = AnalyticsInfoRetriever.getLastAccessDate(activity);

        assertTrue(AnalyticsWrapper.IsFirstRun());
        assertFalse(AnalyticsWrapper.IsReinstall());
        assertEquals(1, AnalyticsWrapper.GetSessionCount());
        assertEquals(PreferenceManager.getDefaultSharedPreferences(activity).getString("fiu", null), AnalyticsWrapper.GetFirstInstallId());
        assertTrue(AnalyticsWrapper.GetFirstInstallAppVersion().endsWith(")"));

        // Two consent changes in a row; the upload is expected to hold exactly one UserDataConsent
        // entry.
        GDPRHelper.getInstance().setConsentStatus(GDPRHelper.ConsentStatus.NotGranted);
        GDPRHelper.getInstance().setConsentStatus(GDPRHelper.ConsentStatus.Granted);
        // Going to the background sends its event, ends the session and uploads it.
        controller.pause();
        List<String> uploads = AnalyticsWrapperTest.awaitUploads(endpoint, 1);
        String body = uploads.get(0);
        // Counts matches by splitting; the -1 limit keeps trailing empty parts, so a match at the
        // very end still counts.
        assertEquals(1, body.split("\"UserDataConsent\"", -1).length - 1);
        assertTrue(body.contains("\"type\":\"AdvertisingIDForTargetedAds\""));
        assertTrue(body.contains("\"catalog.libs.analytics.AppEnteredBackground\""));
        assertTrue(body.contains("\"type\":\"session_end\""));
        // The upload read the install facts again, and the previous access date stays.
        assertEquals(lastAccess, AnalyticsInfoRetriever.getLastAccessDate(activity));

        controller.resume();
        // Polls up to 500 times at 10 ms, about five seconds, until the resumed session has been
        // counted.
        for (int i = 0; i < 500 && AnalyticsWrapper.GetSessionCount() < 2; i++) Thread.sleep(10);
        assertEquals(2, AnalyticsWrapper.GetSessionCount());
    }
}
