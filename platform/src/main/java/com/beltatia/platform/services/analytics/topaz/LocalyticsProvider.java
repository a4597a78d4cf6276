/*
 * Opens one SQLite database per app key, and getInstance hands out one cached helper per key. The
 * first open of a database creates its three tables and stores a random install id for the key in
 * api_keys. LocalyticsSession then queries, inserts and deletes rows through the thin wrappers
 * here, and reads the file size for telemetry. Callers must close the cursors that query returns.
 */
package com.beltatia.platform.services.analytics.topaz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The analytics engine's store: one SQLite database per app key, holding the key's install id
 * (api_keys), the events waiting for upload (events) and the identifiers sent with them
 * (identifiers).
 */
public final class LocalyticsProvider extends SQLiteOpenHelper {
    /**
     * This map is keyed by app key and guarded by getInstance's class lock, and its entries stay
     * for the life of the process.
     */
    private static final Map<String, LocalyticsProvider> instances = new HashMap<>();
    private final String apiKey;
    private final File file;

    private LocalyticsProvider(Context context, String apiKey) {
        super(context, databaseName(apiKey), null, 1);
        this.apiKey = apiKey;
        this.file = context.getDatabasePath(databaseName(apiKey));
    }

    private static String databaseName(String apiKey) {
        // The file is named after the key's hashCode in hex: the key abc hashes to 96354, which
        // gives com.beltatia.analytics.17862.sqlite.
        return "com.beltatia.analytics." + Integer.toHexString(apiKey.hashCode()) + ".sqlite";
    }

    public static synchronized LocalyticsProvider getInstance(Context context, String apiKey) {
        LocalyticsProvider provider = instances.get(apiKey);
        if (provider == null) {
            // Only the application context is kept, so the cached helper does not hold on to the
            // caller's activity.
            provider = new LocalyticsProvider(context.getApplicationContext(), apiKey);
            instances.put(apiKey, provider);
        }
        return provider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file is first created, so the
        // api_keys row and its uuid are made once per database.
        db.execSQL("CREATE TABLE api_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, api_key TEXT UNIQUE NOT NULL, uuid TEXT NOT NULL, created_time INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, type TEXT NOT NULL, name TEXT, time INTEGER NOT NULL, attributes TEXT, customer_ids TEXT)");
        db.execSQL("CREATE TABLE identifiers (key TEXT PRIMARY KEY, value TEXT)");
        ContentValues row = new ContentValues();
        row.put("api_key", apiKey);
        row.put("uuid", UUID.randomUUID().toString());
        row.put("created_time", System.currentTimeMillis());
        db.insert("api_keys", null, row);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        return getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, orderBy);
    }

    public long insert(String table, ContentValues values) {
        // With REPLACE, a second write of the same identifiers key overwrites its value, while
        // each events row gets a fresh autoincrement _id.
        return getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(String table, String selection, String[] selectionArgs) {
        return getWritableDatabase().delete(table, selection, selectionArgs);
    }

    /** The size of the database file, in bytes. */
    public long size() {
        // Only the main database file is counted, and File.length gives 0 while that file does not
        // exist yet.
        return file.length();
    }
}
