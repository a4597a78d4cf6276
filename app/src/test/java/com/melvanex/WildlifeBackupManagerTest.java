/*
 * Exercises the singleton key-value manager end to end under Robolectric: writes and deletes
 * through its API, reads through its callbacks, and checks both the backup change reports and the
 * Block Store mirror. Each test starts with a fresh singleton and an empty Block Store. The
 * singleton is dropped by reflection, only after its update executor has drained, so no queued
 * Block Store write from one instance lands after the next begins. Keys in Block Store carry the
 * package name and a dot in front, as in "<package>.level".
 */
package com.melvanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.backup.BackupManager;

import com.google.android.gms.auth.blockstore.Blockstore;
import com.google.android.gms.auth.blockstore.DeleteBytesRequest;
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest;
import com.google.android.gms.auth.blockstore.RetrieveBytesResponse;
import com.google.android.gms.auth.blockstore.StoreBytesData;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBackupManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WildlifeBackupManagerTest {
    private Application app;
    private String prefix;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefix = app.getPackageName() + ".";
        // Gives UnityPlayer a live activity before any manager instance is created.
        UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        resetInstance();
        // The stand-in's Block Store lives as long as the process: each test starts it empty.
        Blockstore.getClient(app).deleteBytes(new DeleteBytesRequest.Builder().setDeleteAll(true).build());
    }

    @Test
    public void savesAndReadsValuesThroughCallbacks() throws Exception {
        WildlifeBackupManager manager = WildlifeBackupManager.getInstance();
        manager.set("level", "7");
        // Same value again, so no data-changed report; set, setAll, delete and clear give the 4
        // reports counted below.
        manager.set("level", "7");
        manager.setAll(new String[]{"skin", "coins"}, new String[]{"red", "150"});
        assertEquals("7", get(manager, "level"));
        manager.delete(new String[]{"skin"});
        // Values come back in the order of the keys asked for, with null for a key that was
        // deleted.
        assertArrayEquals(new String[]{"7", null, "150"}, getAll(manager, "level", "skin", "coins"));
        manager.clear();
        assertArrayEquals(new String[]{null, null}, getAll(manager, "level", "coins"));
        // One report per real change: the second, unchanged set reports none.
        assertEquals(4, ((ShadowBackupManager) Shadow.extract(new BackupManager(app))).getDataChangedCount());
    }

    @Test
    public void importsBlockStoreOnceAndMirrorsChanges() throws Exception {
        // Written before the first instance exists, so that instance's import sees it.
        store(prefix + "coins", "120");
        WildlifeBackupManager manager = WildlifeBackupManager.getInstance();
        assertEquals("120", get(manager, "coins"));

        manager.set("level", "7");
        manager.delete(new String[]{"coins"});
        Map<String, String> expected = new HashMap<>();
        expected.put(prefix + "level", "7");
        // The mirror runs on the manager's update executor, so the store is polled up to 100 times
        // at 20 ms, about 2 seconds, until it holds only the new level.
        for (int i = 0; i < 100 && !expected.equals(blockStore()); i++) Thread.sleep(20);
        assertEquals(expected, blockStore());

        // A later instance does not import again.
        store(prefix + "coins", "999");
        resetInstance();
        // Null shows the new instance neither re-imported "999" nor brought back the deleted
        // coins.
        assertNull(get(WildlifeBackupManager.getInstance(), "coins"));
    }

    /** Drops the instance, once its queued Block Store updates have run. */
    private static void resetInstance() throws Exception {
        // Both fields are private, so they are read by reflection; instance is static,
        // updateExecutor belongs to the current instance.
        Field instance = WildlifeBackupManager.class.getDeclaredField("instance");
        Field updates = WildlifeBackupManager.class.getDeclaredField("updateExecutor");
        instance.setAccessible(true);
        updates.setAccessible(true);
        // Waiting on an empty task queued behind any pending updates lets those updates finish
        // before the instance is dropped.
        if (instance.get(null) != null) ((ExecutorService) updates.get(instance.get(null))).submit(() -> { }).get();
        instance.set(null, null);
    }

    /**
     * Values go in as UTF-8 bytes, the same encoding blockStore decodes with.
     */
    private void store(String key, String value) {
        Blockstore.getClient(app).storeBytes(new StoreBytesData.Builder()
                .setKey(key).setBytes(value.getBytes(StandardCharsets.UTF_8)).build());
    }

    /**
     * Reads every stored entry as text; getResult is used directly, so the retrieve task must
     * already be complete when it is returned.
     */
    private Map<String, String> blockStore() {
        Map<String, String> entries = new HashMap<>();
        RetrieveBytesRequest all = new RetrieveBytesRequest.Builder().setRetrieveAll(true).build();
        for (Map.Entry<String, RetrieveBytesResponse.BlockstoreData> entry
                : Blockstore.getClient(app).retrieveBytes(all).getResult().getBlockstoreDataMap().entrySet()) {
            entries.put(entry.getKey(), new String(entry.getValue().getBytes(), StandardCharsets.UTF_8));
        }
        return entries;
    }

    /**
     * The callback completes the future; a callback that never fires fails the test with a timeout
     * after 5 seconds.
     */
    private static String get(WildlifeBackupManager manager, String key) throws Exception {
        CompletableFuture<String> value = new CompletableFuture<>();
        manager.get(key, value::complete);
        return value.get(5, TimeUnit.SECONDS);
    }

    /**
     * Same wait as get, for a callback that answers all keys at once.
     */
    private static String[] getAll(WildlifeBackupManager manager, String... keys) throws Exception {
        CompletableFuture<String[]> values = new CompletableFuture<>();
        manager.getAll(keys, values::complete);
        return values.get(5, TimeUnit.SECONDS);
    }
}
