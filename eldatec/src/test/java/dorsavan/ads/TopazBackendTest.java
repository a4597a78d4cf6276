/*
 * Drives TopazBackend against a local HTTP server to check two upload rules. Events whose upload
 * failed must go out with the next successful one, and a scheduler must upload a lone event once
 * enough main-looper time has passed. Each test points the "analytics.topaz.url" property at the
 * server before the backend is built and stops the server afterwards.
 */
package dorsavan.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eldatec.libs.analytics.unity.AnalyticsWrapperTest;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import localservers.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopazBackendTest {
    /**
     * The server starts when the test instance is created, which is why the constructor declares
     * Exception.
     */
    private final LocalHttpServer endpoint = LocalHttpServer.start();
    private TopazBackend backend;

    public TopazBackendTest() throws Exception {
    }

    @Before
    public void start() {
        // The property must be set before the backend is constructed so uploads reach the local
        // endpoint.
        System.setProperty("analytics.topaz.url", endpoint.url("/topaz"));
        backend = new TopazBackend(RuntimeEnvironment.getApplication(), "android-app", TopazPlatform.GOOGLE, false, true);
        backend.openSession();
        // The interval test never calls upload itself, so its expected upload comes through this
        // static backend.
        TopazManager.backend = backend;
    }

    @After
    public void stop() {
        endpoint.stop();
    }

    @Test
    public void recordsAnUploadDidNotDeliverGoWithTheNext() throws Exception {
        String url = endpoint.url("/topaz");
        // Loopback port 1 is expected to refuse the connection, so the first upload does not
        // deliver.
        System.setProperty("analytics.topaz.url", "http://127.0.0.1:1/topaz");
        backend.sendEvent("first", Collections.singletonMap("a", "1"), null, 0);
        backend.upload();
        // Gives the failed upload time to finish before the good URL is restored.
        Thread.sleep(500);
        System.setProperty("analytics.topaz.url", url);
        backend.trackScreen("second");
        backend.upload();
        // Two uploads in a row must still reach the server only once.
        backend.upload();

        List<String> uploads = AnalyticsWrapperTest.awaitUploads(endpoint, 1);
        // Leaves time for any extra upload to arrive, so the count of exactly 1 is meaningful.
        Thread.sleep(200);
        assertEquals(1, endpoint.received().size());
        // The single delivered body carries both the failed event and the new screen event.
        assertTrue(uploads.get(0).contains("\"name\":\"first\""));
        assertTrue(uploads.get(0).contains("\"name\":\"second\""));
    }

    @Test
    public void theIntervalUploadsEventsBelowTheThreshold() throws Exception {
        TopazManager.uploadScheduler = new UploadScheduler(30, 60);
        backend.sendEvent("lonely", null, null, 0);
        TopazManager.uploadScheduler.onEventTracked();
        // Idling 59 seconds of main-looper time must not upload yet; the sleep lets any stray
        // background request land first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        Thread.sleep(200);
        assertEquals(0, endpoint.received().size());

        // One more second, 60 in total, triggers the upload containing the single event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AnalyticsWrapperTest.awaitUploads(endpoint, 1).get(0).contains("\"name\":\"lonely\""));
    }
}
