/*
 * Records analytics for one app key as rows in its LocalyticsProvider database and ships them in
 * batches. open starts a session and writes an open row, tagEvent and tagScreen write rows under
 * the current session id, and close writes a close row with the session length before asking
 * TopazClient for an upload. triggerUploadMessage reads every stored row, gzips them into one JSON
 * body with the install and identifier data, and posts it. Only a 2xx reply deletes the sent rows
 * and fires the close listener. sessionId and sessionStart are guarded by the instance lock.
 */
package com.beltatia.platform.services.analytics.topaz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.beltatia.platform.services.analytics.OnSessionCloseListener;
import com.beltatia.platform.services.analytics.zip.GZip;
import com.eldatec.libs.core.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The analytics engine behind TopazClient: it stores the sessions, events, screens and identifiers
 * of one app key in LocalyticsProvider, and uploads what is stored, gzipped JSON, to the analytics
 * endpoint; what an upload does not deliver stays for the next one. The system property
 * "analytics.topaz.url" points it at another endpoint.
 */
public final class LocalyticsSession {
    /**
     * Each upload reads the analytics.topaz.url system property and falls back to this value when
     * it is not set.
     */
    static final String DEFAULT_URL = "https://metrics.platform.example/topaz/upload";
    private static final String TAG = "Topaz";

    private final Context context;
    private final String appId;
    private final SupportedPlatforms platform;
    private final boolean debug;
    private final boolean isReinstall;
    private final OnSessionCloseListener onSessionCloseListener;
    private final TopazIdentification identification;
    private final AnalyticsTelemetry telemetry;
    private final LocalyticsProvider provider;
    private final Gson gson = new Gson();
    /**
     * This flag is copied into the attributes of the next open row only, so changing it during a
     * session does not alter that session's record.
     */
    private boolean isSingleActivityApp;
    /**
     * sessionId is null while no session is open, and rows stored then carry a null session_id.
     */
    private String sessionId;
    private long sessionStart;

    public LocalyticsSession(Context context, String appId, SupportedPlatforms platform, boolean debug, boolean isReinstall, OnSessionCloseListener onSessionCloseListener, TopazIdentification identification, AnalyticsTelemetry telemetry) {
        this.context = context;
        this.appId = appId;
        this.platform = platform;
        this.debug = debug;
        this.isReinstall = isReinstall;
        this.onSessionCloseListener = onSessionCloseListener;
        this.identification = identification;
        this.telemetry = telemetry;
        // Sessions created for the same appId share one provider and therefore the same tables.
        this.provider = LocalyticsProvider.getInstance(context, appId);
    }

    public synchronized void setIsSingleActivityApp(boolean isSingleActivityApp) {
        this.isSingleActivityApp = isSingleActivityApp;
    }

    /** Opens a session unless one is open, and counts it. */
    public synchronized void open(List<String> customerIds) {
        // A second open while a session is open returns early and does not bump the session
        // counter.
        if (sessionId != null) return;
        sessionId = UUID.randomUUID().toString();
        sessionStart = System.currentTimeMillis();
        JsonObject attributes = new JsonObject();
        // The persisted counter is incremented before the row is stored, so the first session on
        // an install gets number 1.
        attributes.addProperty("session_number", LegacyTopazInfoRetriever.countSession(context));
        attributes.addProperty("single_activity", isSingleActivityApp);
        store("open", null, attributes, customerIds);
    }

    /** Closes the open session and sends what it recorded. */
    public void close(List<String> customerIds) {
        synchronized (this) {
            if (sessionId == null) return;
            JsonObject attributes = new JsonObject();
            // The elapsed milliseconds are converted to seconds, so 90500 ms is stored as 90.5.
            attributes.addProperty("session_length", (System.currentTimeMillis() - sessionStart) / 1000.0);
            store("close", null, attributes, customerIds);
            // Clearing the id makes a repeated close return early and lets the next open start a
            // new session.
            sessionId = null;
        }
        // This line runs only when a close row was stored, and after the lock has been released.
        TopazClient.triggerAllEventsUpload();
    }

    public synchronized void tagEvent(String eventName, Map<String, String> attributes, List<String> customerIds, long deadlineTimestamp) {
        // The string map becomes a JSON object of string values, and a null map gives an empty
        // object.
        JsonObject values = attributes == null ? new JsonObject() : gson.toJsonTree(attributes).getAsJsonObject();
        // A deadline of 0 means none is set, and then the deadline_timestamp key is left out.
        if (deadlineTimestamp != 0L) values.addProperty("deadline_timestamp", deadlineTimestamp);
        store("event", eventName, values, customerIds);
    }

    public synchronized void tagScreen(String screenName) {
        store("screen", screenName, new JsonObject(), null);
    }

    /**
     * This method takes no lock. The row replaces any earlier value for the identifier, and it is
     * sent with every upload because uploads never delete identifiers.
     */
    public void setCustomerData(String identifier, String value) {
        ContentValues row = new ContentValues();
        row.put("key", identifier);
        row.put("value", value);
        provider.insert("identifiers", row);
    }

    /** Nothing of an instance changes when the platform is set up again; this only logs. */
    public void updateInstance() {
        log("Instance updated for app " + appId);
    }

    /**
     * Attributes are stored as JSON text, and customer ids as a JSON array text or null. The
     * callers hold the lock, so sessionId is read consistently.
     */
    private void store(String type, String name, JsonObject attributes, List<String> customerIds) {
        ContentValues row = new ContentValues();
        row.put("session_id", sessionId);
        row.put("type", type);
        row.put("name", name);
        row.put("time", System.currentTimeMillis());
        row.put("attributes", attributes.toString());
        row.put("customer_ids", customerIds == null ? null : gson.toJson(customerIds));
        provider.insert("events", row);
        log("Stored " + type + " " + (name == null ? "" : name) + " " + attributes);
    }

    /** Uploads every stored record at once; runs on TopazClient's upload thread. */
    public void triggerUploadMessage() {
        // The database size is reported on every call, even when there is nothing to upload.
        if (telemetry != null) telemetry.sendDBSizeMetric(provider.size());
        JsonArray events = new JsonArray();
        // Rows are read in ascending _id order, so lastId ends as the highest id included in this
        // batch.
        long lastId = -1;
        try (Cursor cursor = provider.query("events", new String[]{"_id", "session_id", "type", "name", "time", "attributes", "customer_ids"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                lastId = cursor.getLong(0);
                JsonObject event = new JsonObject();
                event.addProperty("session_id", cursor.getString(1));
                event.addProperty("type", cursor.getString(2));
                event.addProperty("name", cursor.getString(3));
                event.addProperty("time", cursor.getLong(4));
                event.add("attributes", JsonParser.parseString(cursor.getString(5)));
                // When customer_ids is null in the row, the key is left out of that event instead
                // of being sent as null.
                if (!cursor.isNull(6)) event.add("customer_ids", JsonParser.parseString(cursor.getString(6)));
                events.add(event);
            }
        }
        // An empty table sends no request and reports no latency or payload metrics.
        if (events.size() == 0) return;

        byte[] payload = new GZip().zip(body(events).toString().getBytes(StandardCharsets.UTF_8));
        // A null payload means compression failed, and the rows stay stored for a later call.
        if (payload == null) return;
        String url = System.getProperty("analytics.topaz.url", DEFAULT_URL);
        long started = System.nanoTime();
        // If post throws, the status stays -1, and -1 / 100 is 0, so the upload counts as failed.
        int status = -1;
        try {
            status = post(url, payload);
        } catch (IOException e) {
            Logger.warn(this, "Upload to " + url + " failed; the events stay for the next upload", e);
        }
        // Integer division puts any status from 200 to 299 in the success class: 204 / 100 is 2,
        // while 404 / 100 is 4.
        boolean success = status / 100 == 2;
        if (telemetry != null) {
            // The latency is converted from nanoseconds to milliseconds, so 250000000 ns is 250.0,
            // and both metrics are sent for failed uploads too.
            AnalyticsRequestInfo info = new AnalyticsRequestInfo(payload.length, success, (System.nanoTime() - started) / 1e6, status);
            telemetry.sendLatencyMetric(info);
            telemetry.sendPayloadSizeMetric(info);
        }
        log("Uploaded " + events.size() + " records to " + url + ": HTTP " + status);
        if (!success) return;
        // Only rows up to lastId are deleted, so rows stored while the request was running keep
        // their higher ids and go in the next upload.
        provider.delete("events", "_id <= ?", new String[]{String.valueOf(lastId)});
        for (int i = 0; i < events.size(); i++) {
            JsonObject event = events.get(i).getAsJsonObject();
            // The listener gets the session_length of each close row in this batch, in id order,
            // and only after the rows have been deleted.
            if ("close".equals(event.get("type").getAsString()) && onSessionCloseListener != null) {
                onSessionCloseListener.OnUploadCloseEventWithSessionLength(event.getAsJsonObject("attributes").get("session_length").getAsDouble());
            }
        }
    }

    private JsonObject body(JsonArray events) {
        JsonObject body = new JsonObject();
        body.addProperty("app_id", appId);
        body.addProperty("platform", platform.name());
        body.addProperty("debug", debug);
        body.addProperty("reinstall", isReinstall);
        body.addProperty("install_id", installId());
        body.addProperty("first_install_id", identification.getFirstInstallId());
        body.addProperty("first_install_date", identification.getFirstInstallDate());
        body.addProperty("current_install_id", identification.getCurrentInstallId());
        body.addProperty("advertising_id", LegacyTopazInfoRetriever.getLegacyAdvertisingId());
        SessionHeaderCreator headerCreator = TopazClient.getSessionHeaderCreator();
        // Without a header creator the header is serialized from null, so it is sent as JSON null.
        body.add("header", gson.toJsonTree(headerCreator == null ? null : headerCreator.createSessionHeader()));
        JsonObject identifiers = new JsonObject();
        // The whole identifiers table is read again for every body.
        try (Cursor cursor = provider.query("identifiers", new String[]{"key", "value"}, null, null, null)) {
            while (cursor.moveToNext()) identifiers.addProperty(cursor.getString(0), cursor.getString(1));
        }
        body.add("identifiers", identifiers);
        body.add("events", events);
        return body;
    }

    private String installId() {
        // This returns the uuid written by onCreate for this app key, or null when no row matches.
        try (Cursor cursor = provider.query("api_keys", new String[]{"uuid"}, "api_key = ?", new String[]{appId}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Any HTTP status is returned as a number rather than thrown, and the connection is
     * disconnected even when writing or reading fails.
     */
    private static int post(String url, byte[] payload) throws IOException {
        HttpURLConnection connection = TopazClient.getHttpURLConnection(url);
        try {
            // The connect and read steps each have a 15-second timeout.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Content-Encoding", "gzip");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    private static void log(String message) {
        // Nothing is logged unless Constants.IS_LOGGABLE is set.
        if (Constants.IS_LOGGABLE) Log.d(TAG, message);
    }
}
