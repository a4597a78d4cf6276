/*
 * Implements many unrelated callback interfaces in one final class. The integer kind set at
 * construction picks the branch that the switching callbacks take. A single payload object
 * supplies the state each callback acts on. Most callbacks cast payload to the type they need, so
 * a handler must be built with the payload its callback expects or the cast throws
 * ClassCastException. Static helpers also create and verify a SQLite schema of work-tracking
 * tables and turn a Bundle into JSON, and getInstance keeps one process-wide handler backed by a
 * shared SettingsRegistry.
 */
package dorsavan.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.games.bridge.HelperFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared implementation of many callbacks; the behaviour of each callback is selected by {@link #kind}.
 */
public final class TaggedHandler implements MenuPresenterCallback, ConfigTransform, BreadcrumbSource, ReleaseListener, RemoteTask, ActivityResultHandler, OnFailureListener, AnalyticsEventListener, DataObserver, ChannelProvider, ApiTaskFactory, SuccessCallback, UserMessagingPlatform.OnConsentFormLoadSuccessListener, TimedDataConsumer, CallCallback, MessageSink, FlushHandler, FailureCallback {

    /**
     * Process-wide handler created lazily by getInstance under the class lock; it is a kind-0
     * handler whose payload is the shared SettingsRegistry.
     */
    public static TaggedHandler instance;
    /**
     * Chooses the branch in the methods that switch on it: 1 for the popup-menu branches, 16 for
     * the signal-generator webview branches and 21 for engine release; any other value falls to
     * that method's default branch.
     */
    public final int kind;
    /**
     * Not final because b replaces it with the breadcrumb writer, so a handler's payload type can
     * change after construction.
     */
    public Object payload;

    /**
     * Kind 24 gets an AtomicBoolean that starts false; every other kind gets an empty
     * LinkedHashSet, which keeps insertion order.
     */
    public TaggedHandler(int i) {
        this.kind = i;
        switch (i) {
            case 24:
                this.payload = new AtomicBoolean(false);
                return;
            default:
                this.payload = new LinkedHashSet<>();
                return;
        }
    }

    /**
     * Builds the kind-0 handler that getInstance uses. The SettingsRegistry is shared through its
     * own static field: it is created with this context and 19 on first use and reused afterwards,
     * so a later context has no effect once the registry exists.
     */
    public TaggedHandler(Context context) {
        this.kind = 0;
        if (SettingsRegistry.instance == null) {
            SettingsRegistry.instance = new SettingsRegistry(context, 19);
        }
        this.payload = SettingsRegistry.instance;
    }

    /**
     * Creates the work-tracking tables and their indexes. Every statement uses IF NOT EXISTS, so
     * running this against a database that already has these tables leaves them as they are
     * instead of failing. Dependency, WorkTag, SystemIdInfo, WorkName and WorkProgress all
     * reference WorkSpec with cascading update and delete, so deleting a WorkSpec row removes its
     * dependent rows when SQLite is enforcing foreign keys.
     */
    public static void createSchema(SqlDatabase db) {
        db.execSql("CREATE TABLE IF NOT EXISTS `Dependency` (`work_spec_id` TEXT NOT NULL, `prerequisite_id` TEXT NOT NULL, PRIMARY KEY(`work_spec_id`, `prerequisite_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`prerequisite_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSql("CREATE INDEX IF NOT EXISTS `index_Dependency_work_spec_id` ON `Dependency` (`work_spec_id`)");
        db.execSql("CREATE INDEX IF NOT EXISTS `index_Dependency_prerequisite_id` ON `Dependency` (`prerequisite_id`)");
        db.execSql("CREATE TABLE IF NOT EXISTS `WorkSpec` (`id` TEXT NOT NULL, `state` INTEGER NOT NULL, `worker_class_name` TEXT NOT NULL, `input_merger_class_name` TEXT, `input` BLOB NOT NULL, `output` BLOB NOT NULL, `initial_delay` INTEGER NOT NULL, `interval_duration` INTEGER NOT NULL, `flex_duration` INTEGER NOT NULL, `run_attempt_count` INTEGER NOT NULL, `backoff_policy` INTEGER NOT NULL, `backoff_delay_duration` INTEGER NOT NULL, `period_start_time` INTEGER NOT NULL, `minimum_retention_duration` INTEGER NOT NULL, `schedule_requested_at` INTEGER NOT NULL, `run_in_foreground` INTEGER NOT NULL, `out_of_quota_policy` INTEGER NOT NULL, `required_network_type` INTEGER, `requires_charging` INTEGER NOT NULL, `requires_device_idle` INTEGER NOT NULL, `requires_battery_not_low` INTEGER NOT NULL, `requires_storage_not_low` INTEGER NOT NULL, `trigger_content_update_delay` INTEGER NOT NULL, `trigger_max_content_delay` INTEGER NOT NULL, `content_uri_triggers` BLOB, PRIMARY KEY(`id`))");
        db.execSql("CREATE INDEX IF NOT EXISTS `index_WorkSpec_schedule_requested_at` ON `WorkSpec` (`schedule_requested_at`)");
        db.execSql("CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `WorkSpec` (`period_start_time`)");
        db.execSql("CREATE TABLE IF NOT EXISTS `WorkTag` (`tag` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, PRIMARY KEY(`tag`, `work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSql("CREATE INDEX IF NOT EXISTS `index_WorkTag_work_spec_id` ON `WorkTag` (`work_spec_id`)");
        db.execSql("CREATE TABLE IF NOT EXISTS `SystemIdInfo` (`work_spec_id` TEXT NOT NULL, `system_id` INTEGER NOT NULL, PRIMARY KEY(`work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSql("CREATE TABLE IF NOT EXISTS `WorkName` (`name` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, PRIMARY KEY(`name`, `work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSql("CREATE INDEX IF NOT EXISTS `index_WorkName_work_spec_id` ON `WorkName` (`work_spec_id`)");
        db.execSql("CREATE TABLE IF NOT EXISTS `WorkProgress` (`work_spec_id` TEXT NOT NULL, `progress` BLOB NOT NULL, PRIMARY KEY(`work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSql("CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))");
        db.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites any existing row with the same id, so after each run the
        // stored identity hash is the one in this statement.
        db.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c103703e120ae8cc73c9248622f3cd1e')");
    }

    /**
     * Compares the live schema of seven tables with expected descriptions, in this order:
     * Dependency, WorkSpec, WorkTag, SystemIdInfo, WorkName, WorkProgress, Preference. At the
     * first mismatch it returns a failed SchemaCheck whose message holds both the expected and the
     * found description, and later tables are not read. Only when all seven match does it return a
     * passing check with a null message; room_master_table is not checked.
     */
    public static SchemaCheck validateSchema(SqlDatabase db) {
        HashMap hashMap = new HashMap(2);
        // The first ColumnSchema argument follows the column's place in the primary key of the
        // CREATE statements (1 and 2 for this composite key, 0 for non-key columns), and the final
        // boolean follows NOT NULL.
        hashMap.put("work_spec_id", new ColumnSchema(1, 1, "work_spec_id", "TEXT", null, true));
        hashMap.put("prerequisite_id", new ColumnSchema(2, 1, "prerequisite_id", "TEXT", null, true));
        HashSet hashSet = new HashSet(2);
        hashSet.add(new ForeignKeySchema("WorkSpec", "CASCADE", "CASCADE", Arrays.asList("work_spec_id"), Arrays.asList("id")));
        hashSet.add(new ForeignKeySchema("WorkSpec", "CASCADE", "CASCADE", Arrays.asList("prerequisite_id"), Arrays.asList("id")));
        HashSet hashSet2 = new HashSet(2);
        hashSet2.add(new IndexSchema("index_Dependency_work_spec_id", false, Arrays.asList("work_spec_id")));
        hashSet2.add(new IndexSchema("index_Dependency_prerequisite_id", false, Arrays.asList("prerequisite_id")));
        TableSchema expected = new TableSchema("Dependency", hashMap, hashSet, hashSet2);
        // The description read from db is compared with the one built above; inequality ends the
        // method here.
        TableSchema found = TableSchema.read(db, "Dependency");
        if (!expected.equals(found)) {
            return new SchemaCheck(false, "Dependency(androidx.work.impl.model.Dependency).\n Expected:\n" + expected + "\n Found:\n" + found);
        }
        // In WorkSpec only id is a key column, and input_merger_class_name, required_network_type
        // and content_uri_triggers are the only nullable ones, matching the columns created
        // without NOT NULL.
        HashMap hashMap2 = new HashMap(25);
        hashMap2.put("id", new ColumnSchema(1, 1, "id", "TEXT", null, true));
        hashMap2.put("state", new ColumnSchema(0, 1, "state", "INTEGER", null, true));
        hashMap2.put("worker_class_name", new ColumnSchema(0, 1, "worker_class_name", "TEXT", null, true));
        hashMap2.put("input_merger_class_name", new ColumnSchema(0, 1, "input_merger_class_name", "TEXT", null, false));
        hashMap2.put("input", new ColumnSchema(0, 1, "input", "BLOB", null, true));
        hashMap2.put("output", new ColumnSchema(0, 1, "output", "BLOB", null, true));
        hashMap2.put("initial_delay", new ColumnSchema(0, 1, "initial_delay", "INTEGER", null, true));
        hashMap2.put("interval_duration", new ColumnSchema(0, 1, "interval_duration", "INTEGER", null, true));
        hashMap2.put("flex_duration", new ColumnSchema(0, 1, "flex_duration", "INTEGER", null, true));
        hashMap2.put("run_attempt_count", new ColumnSchema(0, 1, "run_attempt_count", "INTEGER", null, true));
        hashMap2.put("backoff_policy", new ColumnSchema(0, 1, "backoff_policy", "INTEGER", null, true));
        hashMap2.put("backoff_delay_duration", new ColumnSchema(0, 1, "backoff_delay_duration", "INTEGER", null, true));
        hashMap2.put("period_start_time", new ColumnSchema(0, 1, "period_start_time", "INTEGER", null, true));
        hashMap2.put("minimum_retention_duration", new ColumnSchema(0, 1, "minimum_retention_duration", "INTEGER", null, true));
        hashMap2.put("schedule_requested_at", new ColumnSchema(0, 1, "schedule_requested_at", "INTEGER", null, true));
        hashMap2.put("run_in_foreground", new ColumnSchema(0, 1, "run_in_foreground", "INTEGER", null, true));
        hashMap2.put("out_of_quota_policy", new ColumnSchema(0, 1, "out_of_quota_policy", "INTEGER", null, true));
        hashMap2.put("required_network_type", new ColumnSchema(0, 1, "required_network_type", "INTEGER", null, false));
        hashMap2.put("requires_charging", new ColumnSchema(0, 1, "requires_charging", "INTEGER", null, true));
        hashMap2.put("requires_device_idle", new ColumnSchema(0, 1, "requires_device_idle", "INTEGER", null, true));
        hashMap2.put("requires_battery_not_low", new ColumnSchema(0, 1, "requires_battery_not_low", "INTEGER", null, true));
        hashMap2.put("requires_storage_not_low", new ColumnSchema(0, 1, "requires_storage_not_low", "INTEGER", null, true));
        hashMap2.put("trigger_content_update_delay", new ColumnSchema(0, 1, "trigger_content_update_delay", "INTEGER", null, true));
        hashMap2.put("trigger_max_content_delay", new ColumnSchema(0, 1, "trigger_max_content_delay", "INTEGER", null, true));
        hashMap2.put("content_uri_triggers", new ColumnSchema(0, 1, "content_uri_triggers", "BLOB", null, false));
        // WorkSpec declares no foreign keys, so its expected set is empty, but its two indexes are
        // still required.
        HashSet hashSet3 = new HashSet(0);
        HashSet hashSet4 = new HashSet(2);
        hashSet4.add(new IndexSchema("index_WorkSpec_schedule_requested_at", false, Arrays.asList("schedule_requested_at")));
        hashSet4.add(new IndexSchema("index_WorkSpec_period_start_time", false, Arrays.asList("period_start_time")));
        TableSchema expected2 = new TableSchema("WorkSpec", hashMap2, hashSet3, hashSet4);
        TableSchema found2 = TableSchema.read(db, "WorkSpec");
        if (!expected2.equals(found2)) {
            return new SchemaCheck(false, "WorkSpec(androidx.work.impl.model.WorkSpec).\n Expected:\n" + expected2 + "\n Found:\n" + found2);
        }
        HashMap hashMap3 = new HashMap(2);
        hashMap3.put("tag", new ColumnSchema(1, 1, "tag", "TEXT", null, true));
        hashMap3.put("work_spec_id", new ColumnSchema(2, 1, "work_spec_id", "TEXT", null, true));
        HashSet hashSet5 = new HashSet(1);
        hashSet5.add(new ForeignKeySchema("WorkSpec", "CASCADE", "CASCADE", Arrays.asList("work_spec_id"), Arrays.asList("id")));
        HashSet hashSet6 = new HashSet(1);
        hashSet6.add(new IndexSchema("index_WorkTag_work_spec_id", false, Arrays.asList("work_spec_id")));
        TableSchema expected3 = new TableSchema("WorkTag", hashMap3, hashSet5, hashSet6);
        TableSchema found3 = TableSchema.read(db, "WorkTag");
        if (!expected3.equals(found3)) {
            return new SchemaCheck(false, "WorkTag(androidx.work.impl.model.WorkTag).\n Expected:\n" + expected3 + "\n Found:\n" + found3);
        }
        HashMap hashMap4 = new HashMap(2);
        hashMap4.put("work_spec_id", new ColumnSchema(1, 1, "work_spec_id", "TEXT", null, true));
        hashMap4.put("system_id", new ColumnSchema(0, 1, "system_id", "INTEGER", null, true));
        HashSet hashSet7 = new HashSet(1);
        hashSet7.add(new ForeignKeySchema("WorkSpec", "CASCADE", "CASCADE", Arrays.asList("work_spec_id"), Arrays.asList("id")));
        // SystemIdInfo and WorkProgress expect no indexes; Preference below expects neither
        // foreign keys nor indexes and allows a null long_value.
        HashSet hashSet8 = new HashSet(0);
        TableSchema expected4 = new TableSchema("SystemIdInfo", hashMap4, hashSet7, hashSet8);
        TableSchema found4 = TableSchema.read(db, "SystemIdInfo");
        if (!expected4.equals(found4)) {
            return new SchemaCheck(false, "SystemIdInfo(androidx.work.impl.model.SystemIdInfo).\n Expected:\n" + expected4 + "\n Found:\n" + found4);
        }
        HashMap hashMap5 = new HashMap(2);
        hashMap5.put("name", new ColumnSchema(1, 1, "name", "TEXT", null, true));
        hashMap5.put("work_spec_id", new ColumnSchema(2, 1, "work_spec_id", "TEXT", null, true));
        HashSet hashSet9 = new HashSet(1);
        hashSet9.add(new ForeignKeySchema("WorkSpec", "CASCADE", "CASCADE", Arrays.asList("work_spec_id"), Arrays.asList("id")));
        HashSet hashSet10 = new HashSet(1);
        hashSet10.add(new IndexSchema("index_WorkName_work_spec_id", false, Arrays.asList("work_spec_id")));
        TableSchema expected5 = new TableSchema("WorkName", hashMap5, hashSet9, hashSet10);
        TableSchema found5 = TableSchema.read(db, "WorkName");
        if (!expected5.equals(found5)) {
            return new SchemaCheck(false, "WorkName(androidx.work.impl.model.WorkName).\n Expected:\n" + expected5 + "\n Found:\n" + found5);
        }
        HashMap hashMap6 = new HashMap(2);
        hashMap6.put("work_spec_id", new ColumnSchema(1, 1, "work_spec_id", "TEXT", null, true));
        hashMap6.put("progress", new ColumnSchema(0, 1, "progress", "BLOB", null, true));
        HashSet hashSet11 = new HashSet(1);
        hashSet11.add(new ForeignKeySchema("WorkSpec", "CASCADE", "CASCADE", Arrays.asList("work_spec_id"), Arrays.asList("id")));
        HashSet hashSet12 = new HashSet(0);
        TableSchema expected6 = new TableSchema("WorkProgress", hashMap6, hashSet11, hashSet12);
        TableSchema found6 = TableSchema.read(db, "WorkProgress");
        if (!expected6.equals(found6)) {
            return new SchemaCheck(false, "WorkProgress(androidx.work.impl.model.WorkProgress).\n Expected:\n" + expected6 + "\n Found:\n" + found6);
        }
        HashMap hashMap7 = new HashMap(2);
        hashMap7.put("key", new ColumnSchema(1, 1, "key", "TEXT", null, true));
        hashMap7.put("long_value", new ColumnSchema(0, 1, "long_value", "INTEGER", null, false));
        HashSet hashSet13 = new HashSet(0);
        HashSet hashSet14 = new HashSet(0);
        TableSchema expected7 = new TableSchema("Preference", hashMap7, hashSet13, hashSet14);
        TableSchema found7 = TableSchema.read(db, "Preference");
        if (!expected7.equals(found7)) {
            return new SchemaCheck(false, "Preference(androidx.work.impl.model.Preference).\n Expected:\n" + expected7 + "\n Found:\n" + found7);
        }
        return new SchemaCheck(true, null);
    }

    /**
     * Stores the given object as payload as it is, null included, so the caller must pass the type
     * that the target callback casts to.
     */
    public TaggedHandler(Object it, int i) {
        this.kind = i;
        this.payload = it;
    }

    /**
     * Produces {"name": str, "parameters": {...}} with one parameter per bundle key. For example,
     * a bundle holding item="x" with name "buy" gives {"name":"buy","parameters":{"item":"x"}}.
     * Keys whose value is null are left out, since JSONObject.put with null removes the mapping. A
     * value JSON can't hold, such as a NaN double, throws JSONException.
     */
    public static String bundleToJson(Bundle it, String str) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        for (String str2 : it.keySet()) {
            jSONObject2.put(str2, it.get(str2));
        }
        jSONObject.put("name", str);
        jSONObject.put("parameters", jSONObject2);
        return jSONObject.toString();
    }

    @Override
    public Object applyRemoteConfig(Object obj) {
        ConfigLoader loader = (ConfigLoader) this.payload;
        AdResponse response = (AdResponse) obj;
        SettingsRegistry registry = loader.registry;
        ArrayList entries = (ArrayList) response.body.configEntries;
        // The size is read once, so entries added to the list during the loop are not visited.
        int size = entries.size();
        int index = 0;
        while (index < size) {
            Object item = entries.get(index);
            index++;
            ConfigEntry entry = (ConfigEntry) item;
            Map setters = (Map) registry.setters;
            String str = entry.key;
            JSONObject jSONObject = entry.json;
            if (setters.containsKey(str) && jSONObject != null) {
                ConfigSetter setter = (ConfigSetter) setters.get(str);
                switch (setter.kind) {
                    // Kind 0 stores the JSON only when the REMOTE_CONFIG_JSON flag is on; the
                    // assignment is made under the holder's lock, so readers that synchronise on
                    // the holder see the new object.
                    case 0:
                        if (!((Boolean) FlagConfig.INSTANCE.flags.get(Flags.REMOTE_CONFIG_JSON)).booleanValue()) {
                            continue;
                        }
                        JsonConfigHolder holder = (JsonConfigHolder) setter.target;
                        synchronized (holder) {
                            holder.config = jSONObject;
                        }
                        continue;
                    case 1:
                        // Kind 1 reads up to three tier fields independently. Each uses optInt
                        // with -1 as default and a linear search of the enum's values, so a
                        // missing or unmatched value leaves that tier unchanged. For example,
                        // {"AvailableMemoryTier": 2} updates only the memory tier, and only if
                        // some MemoryTier has value 2.
                        if (jSONObject.has("AvailableMemoryTier")) {
                            int optInt = jSONObject.optInt("AvailableMemoryTier", -1);
                            MemoryTier memoryTier = null;
                            for (MemoryTier candidate : MemoryTier.values()) {
                                if (candidate.value == optInt) {
                                    memoryTier = candidate;
                                    break;
                                }
                            }
                            if (memoryTier != null) {
                                ((DeviceTierStore) setter.target).availableMemoryTier.set(memoryTier);
                            }
                        }
                        if (jSONObject.has("AvailableProcessorTier")) {
                            int optInt2 = jSONObject.optInt("AvailableProcessorTier", -1);
                            ProcessorTier processorTier = null;
                            for (ProcessorTier candidate : ProcessorTier.values()) {
                                if (candidate.value == optInt2) {
                                    processorTier = candidate;
                                    break;
                                }
                            }
                            if (processorTier != null) {
                                ((DeviceTierStore) setter.target).availableProcessorTier.set(processorTier);
                            }
                        }
                        if (jSONObject.has("AdvertisedMemoryTier")) {
                            int optInt3 = jSONObject.optInt("AdvertisedMemoryTier", -1);
                            AdvertisedTier advertisedTier = null;
                            for (AdvertisedTier candidate : AdvertisedTier.values()) {
                                if (candidate.value == optInt3) {
                                    advertisedTier = candidate;
                                    break;
                                }
                            }
                            if (advertisedTier != null) {
                                DeviceTierStore tierStore = (DeviceTierStore) setter.target;
                                // The advertised memory tier is set and written to shared
                                // preferences in one block synchronised on the store, so another
                                // thread that locks the store sees both updates together; apply()
                                // commits the preference write asynchronously.
                                synchronized (tierStore) {
                                    tierStore.advertisedMemoryTier.set(advertisedTier);
                                    tierStore.context.getSharedPreferences("admob", 0).edit().putInt("advertised_memory_tier", advertisedTier.value).apply();
                                }
                            }
                        }
                        continue;
                    default:
                        // Turns the consent fields into a state. npa_reset true gives -1 whatever
                        // npa says; otherwise npa true gives 1, and npa false or missing gives 0.
                        // A missing timestamp becomes 0 through optLong.
                        long optLong = jSONObject.optLong("timestamp");
                        int i2 = 1;
                        if (jSONObject.optBoolean("npa_reset")) {
                            i2 = -1;
                        } else if (!jSONObject.optBoolean("npa")) {
                            i2 = 0;
                        }
                        ((ConsentStore) ((ConsentHolder) setter.target).store).setNpaState(i2, optLong);
                        continue;
                }
            }
            // Every top-level JSON key becomes a string entry through optString, so numbers and
            // nested objects arrive as their text; for example, {"a":1} is passed as {"a"="1"}.
            Map listeners = (Map) registry.listeners;
            if (listeners.containsKey(str) && jSONObject != null) {
                ConfigListener listener = (ConfigListener) listeners.get(str);
                HashMap values = new HashMap();
                Iterator<String> keys = jSONObject.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    String value = jSONObject.optString(name);
                    if (value != null) {
                        values.put(name, value);
                    }
                }
                listener.onConfig(values);
            }
        }
        return response;
    }

    /**
     * A kind-21 handler; requireNonNull throws NullPointerException for a null reference here,
     * before it can reach release.
     */
    public TaggedHandler(EngineRef obj) {
        this.kind = 21;
        Objects.requireNonNull(obj);
        this.payload = obj;
    }

    public TaggedHandler(EncoderConfig obj) {
        this.kind = 11;
        DefaultEncoder defaultEncoder = DefaultEncoder.INSTANCE;
        FallbackEncoder fallbackEncoder = FallbackEncoder.INSTANCE;
        this.payload = obj;
    }

    /**
     * The kind-23 factories go through the three-argument constructor, which sets payload to its
     * last argument; ofInt(3, 9) therefore yields kind 23 with payload Integer 3.
     */
    public static TaggedHandler ofInt(int i, int i2) {
        return new TaggedHandler(23, new ValueHolder(Integer.valueOf(i2)), Integer.valueOf(i));
    }

    public static TaggedHandler ofLong(long j, long j2) {
        return new TaggedHandler(23, new ValueHolder(Long.valueOf(j2)), Long.valueOf(j));
    }

    /**
     * Both the null check and the construction run under the TaggedHandler class lock, the same
     * lock updatePaidV2Option takes, so concurrent first calls create a single instance.
     */
    public static final TaggedHandler getInstance(Context context) {
        TaggedHandler taggedHandler;
        synchronized (TaggedHandler.class) {
            if (instance == null) {
                instance = new TaggedHandler(context);
            }
            taggedHandler = instance;
        }
        return taggedHandler;
    }
    /**
     * Leaves payload null, so any callback that casts payload acts on null, and calling a method
     * on it throws NullPointerException.
     */
    public TaggedHandler(int i, boolean z) {
        this.kind = i;
    }
    public static TaggedHandler ofString(String str, String str2) {
        return new TaggedHandler(23, new ValueHolder(str2), str);
    }
    public static TaggedHandler ofBoolean(boolean z, boolean z2) {
        return new TaggedHandler(23, new ValueHolder(Boolean.valueOf(z2)), Boolean.valueOf(z));
    }

    private final void ignoreFailure(Throwable th) {
    }

    @Override
    public void release(Object obj) {
        // Kind 21 logs and releases the engine held by the EngineRef payload; the cast of obj
        // throws ClassCastException for a non-EngineHandle, though null passes. Other kinds attach
        // the payload, as an EngineListener, to obj, which must be an EngineHost.
        switch (this.kind) {
            case 21:
                EngineHandle engineHandle = (EngineHandle) obj;
                AdLogger.verbose("Releasing engine reference.");
                ((EngineRef) this.payload).engine.release();
                return;
            default:
                ((EngineHost) obj).attach((EngineListener) this.payload);
                return;
        }
    }
    @Override
    public void accept(Object obj, Object obj2) {
        // Sends the payload request over a binder. The parcel carries the interface token and then
        // either 1 followed by the request's fields or a lone 0 for a null request, so the
        // receiver can tell the two apart. Transaction code 1 with flag 1 (IBinder.FLAG_ONEWAY)
        // and no reply parcel lets the call return without waiting for the remote side; the task
        // is completed with null once transact returns.
        try {
            BaseRemoteClient client = (RemoteClient) obj;
            TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj2;
            BaseProxy proxy = (RemoteProxy) client.getService();
            RemoteRequest request = (RemoteRequest) this.payload;
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(proxy.descriptor);
            int flag = ParcelUtil.FLAG;
            if (request == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                request.writeToParcel(parcel, 0);
            }
            try {
                proxy.remote.transact(1, parcel, null, 1);
            } finally {
                // Recycled in finally so the pooled parcel goes back even when transact throws;
                // nothing may use the parcel after this.
                parcel.recycle();
            }
            taskCompletionSource.setResult(null);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }
    @Override
    public void b(BreadcrumbWriter writer) {
        // Replaces the payload with the writer, whatever the constructor stored; logAnalyticsEvent
        // then writes to it. The debug line is logged only when the tag allows level 3 (DEBUG).
        payload = writer;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
        }
    }
    @Override
    public void setDialogContentView(Object obj) {
        ViewOwner owner = (ViewOwner) obj;
        androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) payload;
        // Proceeds only when owner is non-null and the fragment's f is true. A view that already
        // has a parent is not attached; c0.l is called with the message instead. Otherwise, if j
        // is set, the fragment's view becomes its content view.
        if (owner == null || !dialogFragment.f) {
            return;
        }
        View requireView = dialogFragment.requireView();
        if (requireView.getParent() != null) {
            com.facebook.c0.l("DialogFragment can not be attached to a container view");
        } else if (dialogFragment.j != null) {
            if (androidx.fragment.app.FragmentManager.isLoggingEnabled(3)) {
                Log.d("FragmentManager", "DialogFragment " + this + " setting the content view on " + dialogFragment.j);
            }
            dialogFragment.j.setContentView(requireView);
        }
    }
    @Override
    public Task callApi(GoogleApi googleApi) {
        // Delegates to the ApiTaskSource payload and returns its task as it is.
        return ((ApiTaskSource) payload).callApi(googleApi);
    }
    @Override
    public void notifyMenuChanged(MenuModel menu, boolean z) {
        // Kind 1 first closes a submenu's parent root menu, passing false, and then forwards the
        // change to the presenter's callback, which is skipped when null. Other kinds close the
        // panel for this menu through the WindowDelegate.
        switch (this.kind) {
            case 1:
                if (menu instanceof SubMenuModel) {
                    ((SubMenuModel) menu).parent.getRootMenu().close(false);
                }
                MenuPresenterCallback callback = ((PopupPresenter) payload).callback;
                if (callback != null) {
                    callback.notifyMenuChanged(menu, z);
                    return;
                }
                return;
            default:
                ((WindowDelegate) payload).closePanelMenu(menu);
                return;
        }
    }
    @Override
    public void onResult(Object obj) {
        // Kind 16 logs success. Only when SIGNAL_INIT_EVENTS is on does it report an "sgs" event
        // with the current attempt count and set webViewReady; onInitError reads that flag before
        // retrying.
        switch (this.kind) {
            case 16:
                WebViewResult webViewResult = (WebViewResult) obj;
                int level = AdLogger.level;
                AdLogger.info("Initialized webview successfully for SDKCore.");
                if (((Boolean) FlagConfig.INSTANCE.flags.get(Flags.SIGNAL_INIT_EVENTS)).booleanValue()) {
                    SignalGenerator generator = (SignalGenerator) payload;
                    EventReporter.report(generator.eventContext, "sgs", new Pair("se", "query_g"), new Pair("ad_format", "BANNER"), new Pair("rtype", Integer.toString(6)), new Pair("scar", "true"), new Pair("sgi_rn", Integer.toString(generator.initAttempts.get())));
                    generator.webViewReady.set(true);
                    return;
                }
                return;
            default:
                // The default kind builds the ping URLs from the task's response and settings,
                // passing the result as a String, so a non-String result throws
                // ClassCastException. It sends them with 2 as the first argument when the runtime
                // monitor is enabled for the task's context, and 1 otherwise.
                PingTask pingTask = (PingTask) payload;
                UrlBuilder urlBuilder = pingTask.urlBuilder;
                AdResponse response = pingTask.response;
                AdSettings adSettings = pingTask.adSettings;
                ArrayList urls = urlBuilder.buildUrls(response, adSettings, false, "", (String) obj, adSettings.urls, null, null);
                int i = 1;
                if (true == AdRuntime.INSTANCE.monitor.isEnabled(pingTask.context)) {
                    i = 2;
                }
                pingTask.sender.send(i, urls);
                return;
        }
    }
    @Override
    public void onTimeUpdate(long j, ByteReader buffer) {
        // Hands the timestamp and buffer to SampleUtils.consume together with the reader's
        // outputs, which must be a SampleOutput[] or the cast fails.
        SampleReader reader = (SampleReader) payload;
        SampleUtils.consume(j, buffer, (SampleOutput[]) reader.outputs);
    }
    @Override
    public boolean onMenuOpenRequest(MenuModel menu) {
        // Kind 1 defers to the presenter's callback only for a menu other than the presenter's
        // own, and returns false when the menu is its own or no callback is set. Other kinds
        // notify the window callback, if there is one, and return true in every case.
        switch (this.kind) {
            case 1:
                PopupPresenter presenter = (PopupPresenter) payload;
                if (menu != presenter.menu) {
                    MenuPresenterCallback callback = presenter.callback;
                    if (callback != null) {
                        return callback.onMenuOpenRequest(menu);
                    }
                }
                return false;
            default:
                Window.Callback windowCallback = ((WindowDelegate) payload).window.getCallback();
                if (windowCallback != null) {
                    // 108: feature id of the support action bar
                    windowCallback.onMenuOpened(108, menu);
                }
                return true;
        }
    }
    @Override
    public void logAnalyticsEvent(Bundle bundle, String str) {
        // Writes "$A$:" followed by the bundleToJson text, for example
        // $A${"name":"buy","parameters":{}}. Nothing is logged while payload is null; otherwise
        // payload must be a BreadcrumbWriter, normally installed by b. A serialisation failure is
        // logged as a warning and the event is dropped.
        BreadcrumbWriter writer = (BreadcrumbWriter) payload;
        if (writer != null) {
            try {
                writer.logger.log("$A$:" + TaggedHandler.bundleToJson(bundle, str));
            } catch (JSONException unused) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
            }
        }
    }
    @Override
    public void completeWithError(ApiCall call, Throwable th) {
        ((CallFuture) payload).completeExceptionally(th);
    }
    @Override
    public void onInitError(Throwable th) {
        // Kind 16 records the exception and reports an "sgf" event with the message and the
        // attempt count. It then retries only while SIGNAL_INIT_EVENTS is on and the webview is
        // not already marked ready. Other kinds do nothing.
        switch (kind) {
            case 16:
                AdRuntime.INSTANCE.monitor.logException("SignalGeneratorImpl.initializeWebViewForSignalCollection", th);
                SignalGenerator generator = (SignalGenerator) payload;
                EventReporter.report(generator.eventContext, "sgf", new Pair("sgf_reason", th.getMessage()), new Pair("se", "query_g"), new Pair("ad_format", "BANNER"), new Pair("rtype", Integer.toString(6)), new Pair("scar", "true"), new Pair("sgi_rn", Integer.toString(generator.initAttempts.get())));
                int level = AdLogger.level;
                AdLogger.warn("Failed to initialize webview for loading SDKCore. ", th);
                if (((Boolean) FlagConfig.INSTANCE.flags.get(Flags.SIGNAL_INIT_EVENTS)).booleanValue() && !generator.webViewReady.get()) {
                    // getAndIncrement compares the count from before the increment. With a counter
                    // starting at 0 and SIGNAL_INIT_MAX_RETRIES of 2, failures at counts 0 and 1
                    // retry and the third failure stops. The reported sgi_rn is the count before
                    // this increment.
                    if (generator.initAttempts.getAndIncrement() < ((Integer) FlagConfig.INSTANCE.flags.get(Flags.SIGNAL_INIT_MAX_RETRIES)).intValue()) {
                        generator.initializeWebView();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
    @Override
    public void completeWithResult(ApiCall call, ApiResponse response) {
        ((CallFuture) payload).complete(response);
    }
    @Override
    public void onActivityResult(Object obj) {
        // Turns a permission-result map into the arrays onRequestPermissionsResult takes: each
        // true value becomes 0 and each false becomes -1, in the keys' iteration order. For
        // example, {CAMERA=true, RECORD_AUDIO=false} gives names [CAMERA, RECORD_AUDIO] and
        // results [0, -1].
        Map map = (Map) obj;
        androidx.fragment.app.FragmentManager fragmentManager = (androidx.fragment.app.FragmentManager) this.payload;
        String[] strArr = (String[]) map.keySet().toArray(new String[0]);
        ArrayList arrayList = new ArrayList(map.values());
        int[] iArr = new int[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            iArr[i] = ((Boolean) arrayList.get(i)).booleanValue() ? 0 : -1;
        }
        // pollFirst takes the first queued request from C. An empty queue gives null and the
        // result is only logged, and a who key with no matching fragment also drops the result
        // with a warning.
        PermissionRequest request = (PermissionRequest) fragmentManager.C.pollFirst();
        if (request == null) {
            Log.w("FragmentManager", "No permissions were requested for " + this);
            return;
        }
        String who = request.who;
        int requestCode = request.requestCode;
        Fragment fragment = fragmentManager.c.c(who);
        if (fragment == null) {
            Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + who);
            return;
        }
        fragment.onRequestPermissionsResult(requestCode, strArr, iArr);
    }
    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
        ((AtomicReference) payload).set(consentForm);
    }
    @Override
    public void onFailure(Exception exc) {
        // The request's task is failed with the exception before the request is passed to
        // HelperFragment.a.
        TaskRequest request = (TaskRequest) payload;
        ((TaskCompletionSource) request.completionSource).setException(exc);
        HelperFragment.a(request);
    }
    @Override
    public void forwardMessage(MessageEnvelope envelope) {
        // A RemoteException from the listener is logged as a warning with an empty message and not
        // rethrown, so the caller sees no failure.
        try {
            ((MessageListener) payload).onMessage(envelope.getContent());
        } catch (RemoteException e) {
            AdLogger.warn("", e);
        }
    }
    public TaggedHandler(int i, Object obj, Object obj2) {
        this.kind = i;
        this.payload = obj2;
    }
    public void updatePaidV2Option(boolean z) {
        // Takes the same class lock as getInstance. Turning the option off also removes the four
        // stored paidv2 and vendor-scoped values; turning it on leaves existing values in place.
        // The payload must be the SettingsRegistry, as in the handler from getInstance.
        synchronized (TaggedHandler.class) {
            SettingsRegistry registry = (SettingsRegistry) payload;
            registry.putBoolean(z, "paidv2_publisher_option");
            if (!z) {
                registry.remove("paidv2_creation_time");
                registry.remove("paidv2_id");
                registry.remove("vendor_scoped_gpid_v2_id");
                registry.remove("vendor_scoped_gpid_v2_creation_time");
            }
        }
    }
    @Override
    public void flushPending() {
        ((PendingWork) payload).flush();
    }
    @Override
    public FileChannel openChannel() throws FileNotFoundException {
        // Opens a new FileInputStream on the payload File on each call and returns its channel,
        // which the caller owns. A missing file, a directory or a file that can't be opened raises
        // FileNotFoundException.
        return new FileInputStream((File) payload).getChannel();
    }

    // Rethrows a checked exception from the binder call without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type lets callers write throw sneakyThrow(th), so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }
}
