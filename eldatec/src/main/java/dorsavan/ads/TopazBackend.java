/*
 * Collects session starts and ends, events and screens as ordered maps in one list guarded by this
 * object's lock, and identifiers in a map. upload hands the work to the single upload thread,
 * where uploadNow copies the list, reloads the install facts and adds the header, advertising ID
 * and play time from TopazManager and AnalyticsInfoStore. It then posts the whole body as JSON,
 * and only a 2xx answer removes the sent records, so a rejected upload resends them with newer
 * ones. openSession must run before the first record, or records carry a null session ID.
 */
package dorsavan.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.eldatec.libs.core.Logger;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Topaz backend: it records sessions, events, screens and identifiers in memory and uploads
 * them as one JSON document to the analytics endpoint. What an upload does not deliver stays for
 * the next one. The system property "analytics.topaz.url" points it at another endpoint.
 */
public final class TopazBackend {
    /**
     * Used when the system property is unset; the property is read at each upload, so a change
     * applies to the next one.
     */
    static final String DEFAULT_URL = "https://metrics.platform.example/topaz/upload";

    private final Context context;
    private final String appId;
    private final TopazPlatform platform;
    private final boolean debug;
    private final boolean singleActivity;
    /** Uploads run one at a time, in order, off the caller's thread. */
    private final ExecutorService uploader = Executors.newSingleThreadExecutor(r -> new Thread(r, "TopazUploader"));
    /**
     * Holds records the endpoint has not yet accepted, oldest first; recorders and the upload
     * thread both touch it under this object's lock.
     */
    private final List<Map<String, Object>> records = new ArrayList<>();
    private final Map<String, String> identifiers = new LinkedHashMap<>();
    private String sessionId;
    private long sessionStart;

    public TopazBackend(Context context, String appId, TopazPlatform platform, boolean debug, boolean singleActivity) {
        this.context = context;
        this.appId = appId;
        this.platform = platform;
        this.debug = debug;
        this.singleActivity = singleActivity;
    }

    /** Starts a new session and counts it in "session_count" of the default preferences. */
    public synchronized void openSession() {
        sessionId = UUID.randomUUID().toString();
        sessionStart = System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing count reads as 0, so the first session stores 1; apply writes in the
        // background.
        prefs.edit().putLong("session_count", prefs.getLong("session_count", 0L) + 1).apply();
        record("session_start", null).put("single_activity", singleActivity);
    }

    /** Ends the session and uploads what it recorded. */
    public void endSession() {
        synchronized (this) {
            // Recorded under the lock, then upload is called outside it; upload only queues
            // uploadNow, which takes the lock itself on the upload thread.
            record("session_end", null).put("length", System.currentTimeMillis() - sessionStart);
        }
        upload();
    }

    public synchronized void sendEvent(String name, Map<String, String> attributes, List<String> customerIds, long value) {
        Map<String, Object> event = record("event", name);
        // Attributes and customer IDs are copied, so later changes by the caller leave the queued
        // record alone; a null attribute map becomes an empty one so the JSON always has the
        // field.
        event.put("attributes", attributes == null ? Collections.emptyMap() : new LinkedHashMap<>(attributes));
        if (customerIds != null) event.put("customer_ids", new ArrayList<>(customerIds));
        event.put("value", value);
    }

    public synchronized void trackScreen(String name) {
        record("screen", name);
    }

    public synchronized void setValueForIdentifier(String identifier, String value) {
        identifiers.put(identifier, value);
    }

    public void upload() {
        uploader.execute(this::uploadNow);
    }

    private Map<String, Object> record(String type, String name) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("type", type);
        if (name != null) record.put("name", name);
        record.put("session_id", sessionId);
        record.put("time", System.currentTimeMillis());
        records.add(record);
        return record;
    }

    private void uploadNow() {
        List<Map<String, Object>> batch;
        Map<String, Object> body = new LinkedHashMap<>();
        synchronized (this) {
            if (records.isEmpty()) return;
            // The snapshot is taken under the lock, but the post runs outside it, so recording is
            // not blocked while the network call waits.
            batch = new ArrayList<>(records);
            body.put("identifiers", new LinkedHashMap<>(identifiers));
        }
        HeaderProvider headerProvider = TopazManager.headerProvider;
        TotalTimePlayedTracker tracker = TopazManager.totalTimePlayedTracker;
        // Refreshes infoMap from the preferences, so fiu and activation_date are present even if
        // nothing else loaded them.
        AnalyticsInfoStore.load(context);
        body.put("app_id", appId);
        body.put("platform", platform.name());
        body.put("debug", debug);
        body.put("library_version", LibraryVersion.value);
        body.put("header", headerProvider == null ? Collections.emptyMap() : headerProvider.createHeader());
        body.put("fiu", AnalyticsInfoStore.infoMap.get("fiu"));
        body.put("activation_date", AnalyticsInfoStore.infoMap.get("activation_date"));
        body.put("advertising_id", AnalyticsInfoStore.advertisingId);
        body.put("total_time_played", tracker == null ? 0L : tracker.currentTotal());
        body.put("events", batch);
        String url = System.getProperty("analytics.topaz.url", DEFAULT_URL);
        try {
            int status = post(url, new Gson().toJson(body));
            Logger.log(this, "Uploaded %d records to %s: HTTP %d", batch.size(), url, status);
            // Records added during the post are appended after the batch, so clearing the first
            // batch.size() entries removes exactly what was sent; with 5 sent and 2 added
            // meanwhile, 2 remain.
            if (status / 100 == 2) {
                synchronized (this) {
                    records.subList(0, batch.size()).clear();
                }
            }
        } catch (IOException e) {
            // The records stay for the next upload.
            Logger.warn(this, "Upload to " + url + " failed", e);
        }
    }

    private static int post(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code completes the request; the response body is never read.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
