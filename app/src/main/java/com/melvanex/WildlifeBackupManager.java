/*
 * Keeps string key-value pairs for the Unity side in the private "backup" SharedPreferences file
 * and mirrors each write to a WildlifeBlockStore. It calls BackupManager.dataChanged on set,
 * setAll and delete only when a local value actually changed, and always on clear. Setters and
 * deletes edit preferences at once under the instance lock, then queue the block store call on a
 * single-thread update executor that waits up to 10 seconds per task. Reads run on a separate
 * single-thread read executor and answer through callbacks on that thread. On construction, unless
 * the "volatile" file holds the loaded flag, a load of block store values into preferences is
 * queued first on the read executor, so later get and getAll calls run after it.
 */
package com.melvanex;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handles backups on the Java side
 */
public class WildlifeBackupManager {
    private static final String TAG = "WildlifeBackupManager";

    /**
     * Receives one value per requested key, in the order of the keys, with null where a key is not
     * stored.
     */
    public interface GetAllCallback {
        void onValues(String[] values);
    }

    /**
     * Receives the stored value, or null when the key is absent.
     */
    public interface GetCallback {
        void onValue(String value);
    }

    public static final String PREFERENCES_NAME = "backup";
    public static final String VOLATILE_PREFERENCES_NAME = "volatile";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WildlifeBackupManager instance;

    private final BackupManager backupManager;
    private final WildlifeBlockStore blockStore;

    /**
     * Same file the backup agent registers with its SharedPreferencesBackupHelper, so these values
     * are what Android's key-value backup saves and restores.
     */
    private final SharedPreferences preferences;

    /**
     * Tracks whether the block store has already been loaded
     */
    private final SharedPreferences volatilePreferences;

    /**
     * One worker thread with an unbounded queue, so the initial block store load and every get or
     * getAll run one at a time in submission order.
     */
    private final ExecutorService readExecutor;
    /**
     * A separate one-thread queue, so block store writes run in call order and a slow write,
     * waited on for up to 10 seconds, does not hold up reads.
     */
    private final ExecutorService updateExecutor;

    /**
     * Keys set or deleted locally since this instance was created; the block store load does not
     * overwrite them
     */
    private final Set<String> locallyChangedKeys = new HashSet<>();

    /**
     * Fails with IllegalArgumentException for a null wrapper. Both preferences files are opened in
     * private mode before the block store load is scheduled.
     */
    private WildlifeBackupManager(ContextWrapper contextWrapper) {
        if (contextWrapper == null) {
            throw new IllegalArgumentException("Invalid context wrapper: null");
        } else {
            this.readExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
            this.updateExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
            this.backupManager = new BackupManager(contextWrapper);
            this.blockStore = new WildlifeBlockStore(contextWrapper);
            this.preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            this.volatilePreferences = contextWrapper.getSharedPreferences(VOLATILE_PREFERENCES_NAME, Context.MODE_PRIVATE);

            // Runs last because the queued load reads blockStore, preferences and
            // volatilePreferences, which must already be assigned.
            ensureLoadedFromBlockStore();
        }
    }

    /**
     * Static entry points used by the executor lambdas; each one only forwards to the matching
     * instance method on the given manager.
     */
    public static void dispatchGet(
            WildlifeBackupManager manager, GetCallback callback, String key) {
        manager.deliverValue(callback, key);
    }

    public static void dispatchGetAll(
            WildlifeBackupManager manager, GetAllCallback callback, String[] keys) {
        manager.deliverValues(callback, keys);
    }

    public static Task dispatchSetAll(WildlifeBackupManager manager, HashMap<String, String> hashMap) {
        return manager.applySetAll(hashMap);
    }

    public static Task dispatchDelete(WildlifeBackupManager manager, String[] keys) {
        return manager.applyDelete(keys);
    }

    public static void dispatchEnsureLoaded(WildlifeBackupManager manager) {
        manager.loadFromBlockStore();
    }

    /**
     * Runs under the instance lock, which guards locallyChangedKeys wherever it is used. The key
     * is recorded even when the value is unchanged, so a pending block store load will not
     * overwrite it. Returns true only on a real change: with "3" stored, setting "3" returns
     * false, while setting "4" writes it and returns true.
     */
    private boolean setString(String key, String value) {
        synchronized (this) {
            this.locallyChangedKeys.add(key);
            if (Objects.equals(value, this.getString(key))) {
                return false;
            } else {
                this.preferences.edit().putString(key, value).apply();
                return true;
            }
        }
    }

    /**
     * Compares each entry with the stored value and writes only the differing ones in a single
     * editor apply. For example, with a=1 stored, {a=1, b=2} writes just b and returns true, while
     * {a=1} returns false. Every given key is still recorded as locally changed.
     */
    private boolean setStrings(Map<String, String> entries) {
        synchronized (this) {
            this.locallyChangedKeys.addAll(entries.keySet());
            HashMap<String, String> hashMap = new HashMap<>();

            for (Map.Entry<String, String> entry : entries.entrySet()) {
                String value = this.getString(entry.getKey());

                if (!Objects.equals(entry.getValue(), value)) {
                    hashMap.put(entry.getKey(), entry.getValue());
                }
            }

            if (hashMap.isEmpty()) {
                return false;
            } else {
                SharedPreferences.Editor editor = this.preferences.edit();

                for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                    editor.putString(entry.getKey(), entry.getValue());
                }

                editor.apply();
                return true;
            }
        }
    }

    /**
     * Removes only keys that are currently stored, in one editor apply. Returns false when none of
     * the keys exist, although all of them are still recorded as locally changed.
     */
    private boolean deleteStrings(String[] keys) {
        synchronized (this) {
            this.locallyChangedKeys.addAll(Arrays.asList(keys));
            HashSet<String> hashSet = new HashSet<>();

            for (String key : keys) {
                if (this.preferences.contains(key)) {
                    hashSet.add(key);
                }
            }

            if (hashSet.isEmpty()) {
                return false;
            } else {
                SharedPreferences.Editor editor = this.preferences.edit();
                for (String key : hashSet) {
                    editor.remove(key);
                }

                editor.apply();

                return true;
            }
        }
    }

    /**
     * Missing keys read as null, which is also what the getters pass to their callbacks.
     */
    private String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Hands all keys to the block store in one delete call, unlike applySetAll, which issues one
     * set per entry.
     */
    private Task applyDelete(String[] keys) {
        return this.blockStore.delete(Arrays.asList(keys));
    }

    /**
     * Issues one block store set per entry and combines them with Tasks.whenAllComplete. The
     * combined task completes once every set has finished, whether each one succeeded or failed.
     */
    private Task applySetAll(Map<String, String> entries) {
        LinkedList<Task<?>> tasks = new LinkedList<>();

        Set<Map.Entry<String, String>> entrySet = entries.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            tasks.add(this.blockStore.set(entry.getKey(), entry.getValue()));
        }

        return Tasks.whenAllComplete(tasks);
    }

    /**
     * Only the presence of the loaded_block_store key matters, not its value; once it is present,
     * later instances skip the load.
     */
    private void ensureLoadedFromBlockStore() {
        if (this.volatilePreferences.contains("loaded_block_store")) {
            Log.d(TAG, "Block store already loaded");
        } else {
            Log.d(TAG, "Scheduled block store loading");
            this.readExecutor.execute(() -> dispatchEnsureLoaded(this));
        }
    }

    /**
     * Every exit path writes the loaded flag. Success breaks out of the labeled block to the final
     * write. An incomplete or failed task, or a caught exception, falls through to the write
     * before return. A throw from the error log itself writes the flag before rethrowing. The load
     * is therefore attempted once and not retried.
     */
    private void loadFromBlockStore() {

        finished:
        {
            try {
                Task<Map<String, String>> task = this.blockStore.get();
                // Blocks the read thread for at most one second; on timeout Tasks.await throws
                // TimeoutException, which the catch below logs.
                Tasks.await(task, 1L, TimeUnit.SECONDS);
                if (task.isComplete() && task.isSuccessful()) {
                    Map<String, String> map = task.getResult();
                    // An empty result writes nothing but still counts as loaded.
                    if (!map.isEmpty()) {
                        // Block store values overwrite local values key by key. Local keys missing
                        // from the block store are kept, as are keys set locally since creation.
                        synchronized (this) {
                            // Holding the lock means a set or delete cannot land between the
                            // locallyChangedKeys check and the write, so locally changed keys keep
                            // their newer values.
                            SharedPreferences.Editor editor = this.preferences.edit();
                            Set<Map.Entry<String, String>> entrySet = map.entrySet();

                            for (Map.Entry<String, String> entry : entrySet) {
                                if (!this.locallyChangedKeys.contains(entry.getKey())) {
                                    editor.putString(entry.getKey(), entry.getValue());
                                }
                            }

                            editor.apply();
                        }
                    }
                    Log.d(TAG, "Finished loading block store");
                    break finished;
                }

                Log.d(TAG, "Unable to finish loading block store");
            } catch (Throwable throwable) {
                try {
                    Log.e(TAG, "Failed to load data from block store into preferences", throwable);
                } catch (Throwable e) {
                    this.volatilePreferences.edit().putBoolean("loaded_block_store", true).apply();
                    Log.d(TAG, "Marked block store as loaded");
                    throw e;
                }
            }
            this.volatilePreferences.edit().putBoolean("loaded_block_store", true).apply();
            Log.d(TAG, "Marked block store as loaded");
            return;
        }

        this.volatilePreferences.edit().putBoolean("loaded_block_store", true).apply();
        Log.d(TAG, "Marked block store as loaded");
    }

    /**
     * Builds the instance from Unity's current activity. If that activity is null the constructor
     * throws and instance stays null, so the next call tries again.
     */
    public static WildlifeBackupManager getInstance() {
        return instance == null ? instance = new WildlifeBackupManager(UnityPlayer.currentActivity) : instance;
    }

    /**
     * Reports a change even if the file was already empty. Unlike set and delete, it records no
     * keys in locallyChangedKeys, so a block store load that is still pending can write values
     * back.
     */
    public void clear() {
        this.preferences.edit().clear().apply();
        this.reportBackupChange("cleared all keys");
        this.updateBlockStore(() -> {
            return blockStore.clear();
        });
    }

    /**
     * The block store delete is queued even when no key existed locally, so the block store also
     * drops these keys.
     */
    public void delete(String[] keys) {
        if (this.deleteStrings(keys)) {
            this.reportBackupChange("keys " + String.join(",", keys) + " deleted");
        }

        updateBlockStore(new WildlifeBackupTaskRunner(this, keys, 1));
    }

    /**
     * Any exception from dataChanged is logged here, so the local write that was already made
     * stays in place and the caller continues.
     */
    private void reportBackupChange(String changeDetail) {
        try {
            this.backupManager.dataChanged();
            Log.d(TAG, "Reported data change to backup manager: " + changeDetail);
        } catch (Exception e) {
            Log.e(TAG, "Failed to report data changed to backup agent", e);
        }

    }

    /**
     * The callback runs on the read thread, not the caller's, after any earlier queued read or the
     * initial load. A null callback makes the read a no-op.
     */
    public void get(String key, GetCallback callback) {
        this.readExecutor.execute(() -> dispatchGet(
                this, callback, key
        ));
    }

    public void getAll(String[] keys, GetAllCallback callback) {
        this.readExecutor.execute(() -> dispatchGetAll(
                this, callback, keys
        ));
    }

    /**
     * Calls run() on the update thread, so the block store call itself starts there. A failure, or
     * a wait longer than 10 seconds, is only logged; the next queued update starts once the wait
     * returns or throws.
     */
    private void updateBlockStore(WildlifeBackupManager.UpdateBlockStoreTaskRunner taskRunner) {
        this.updateExecutor.execute(() -> {

            try {
                Task<Void> task = taskRunner.run();
                Tasks.await(task, 10L, TimeUnit.SECONDS);
            } catch (Throwable throwable) {
                Log.e(TAG, "Failed to update block store", throwable);
            }

        });
    }

    private void deliverValue(GetCallback callback, String key) {
        if (callback != null) {
            callback.onValue(this.getString(key));
        }

    }

    /**
     * Example: keys [a, b] with only a=1 stored deliver [1, null].
     */
    private void deliverValues(GetAllCallback callback, String[] keys) {
        if (callback != null) {
            String[] values = new String[keys.length];

            for (int i = 0; i < keys.length; ++i) {
                values[i] = this.getString(keys[i]);
            }

            callback.onValues(values);
        }

    }

    /**
     * The local write happens on the caller's thread before the block store update is queued, so a
     * get issued right after sees the new value. The block store update is queued even when the
     * value was unchanged.
     */
    public void set(String key, String value) {
        if (this.setString(key, value)) {
            reportBackupChange("key " + key + " changed");
        }
        updateBlockStore(() -> {
            return blockStore.set(key, value);
        });
    }

    /**
     * Keys and values pair by index, and a repeated key keeps its last value, so keys [x, x] with
     * values [1, 2] store x=2.
     */
    public void setAll(String[] keys, String[] values) {
        if (keys.length != values.length) {
            throw new IllegalArgumentException("Invalid args: keys and values arrays should have the same length");
        } else {
            HashMap<String, String> entries = new HashMap<>();
            for (int i = 0; i < keys.length; ++i) {
                entries.put(keys[i], values[i]);
            }

            if (this.setStrings(entries)) {
                this.reportBackupChange("keys " + String.join(",", keys) + " changed");
            }

            this.updateBlockStore(new WildlifeBackupTaskRunner(this, entries, 0));
        }

    }

    /**
     * Supplies the block store Task that updateBlockStore awaits on its update thread.
     */
    public interface UpdateBlockStoreTaskRunner {
        Task run();
    }
}
