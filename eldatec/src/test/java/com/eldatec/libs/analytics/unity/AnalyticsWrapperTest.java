/*
 * Checks that events logged through AnalyticsWrapper reach a local HTTP endpoint as one upload
 * once the event count threshold is met, with the header, the extra data and the record order
 * kept; awaitUploads is shared with AnalyticsSessionTest.
 */
package com.eldatec.libs.analytics.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;

import localservers.LocalHttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsWrapperTest {
    private final LocalHttpServer endpoint = LocalHttpServer.start();

    public AnalyticsWrapperTest() throws Exception {
    }

    @After
    public void stop() {
        endpoint.stop();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
     * time so posted init actions and scheduled uploads run; it returns whatever has arrived,
     * which may be fewer than count.
     */
    public static List<String> awaitUploads(LocalHttpServer endpoint, int count) throws InterruptedException {
        for (int i = 0; i < 500 && endpoint.received().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return endpoint.received();
    }

    @Test
    public void unityEventsReachTheEndpointAtTheCountThreshold() throws Exception {
        System.setProperty("analytics.topaz.url", endpoint.url("/topaz"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A threshold of 4, so the upload is triggered by the event count within the wait rather
        // than by the 30-second period.
        AnalyticsWrapper.Init(activity, false, null, 4, 30);
        AnalyticsWrapper.SetHeader(Collections.singletonMap("level", "7"));
        AnalyticsWrapper.SetExtraData(Collections.singletonMap("build", "b1"));
        // Sent before the session opens: queued, then flushed when the session starts.
        AnalyticsWrapper.LogEvent("early", new String[] {"k"}, new String[] {"v"}, 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        AnalyticsWrapper.LogEvent("once", Collections.singletonMap("a", "1"), true);
        // Same name as the previous event, and the expected record list holds only one once event.
        AnalyticsWrapper.LogEvent("once", Collections.singletonMap("a", "2"), true);
        AnalyticsWrapper.TrackScreen("lobby");

        List<String> uploads = awaitUploads(endpoint, 1);
        assertEquals(1, uploads.size());
        JsonObject body = JsonParser.parseString(uploads.get(0)).getAsJsonObject();
        assertEquals("android-org.robolectric.default", body.get("app_id").getAsString());
        assertEquals("7", body.getAsJsonObject("header").get("level").getAsString());
        assertEquals("4", body.getAsJsonObject("header").get("eventCountThreshold").getAsString());
        JsonArray events = body.getAsJsonArray("events");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < events.size(); i++) {
            JsonObject event = events.get(i).getAsJsonObject();
            names.append(event.get("type").getAsString()).append(':').append(event.has("name") ? event.get("name").getAsString() : "").append(' ');
        }
        // The early event comes right after session_start, ahead of the foreground event and the
        // events logged after the session opened.
        assertEquals("session_start: event:early event:catalog.libs.analytics.AppEnteredForeground event:once screen:lobby ", names.toString());
        JsonObject early = events.get(1).getAsJsonObject().getAsJsonObject("attributes");
        assertEquals("v", early.get("k").getAsString());
        // The early event is marked as sent on a closed session, and the extra data is merged into
        // its attributes.
        assertEquals("true", early.get("event_sent_on_closed_session").getAsString());
        assertEquals("b1", early.get("build").getAsString());
    }
}
