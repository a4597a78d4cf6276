/*
 * Backs up the app's "backup" shared preferences through the real backup agent under Robolectric,
 * clears them and restores them from what the agent wrote. The restored "coins" value proves the
 * round trip.
 */
package com.melvanex;

import static org.junit.Assert.assertEquals;

import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WildlifeBackupAgentTest {
    @Test
    public void backsUpAndRestoresPrefsFileBackup() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("backup", 0).edit().putString("coins", "120").commit();
        // The agent is created by Robolectric so its onCreate runs before onBackup.
        WildlifeBackupAgent agent = Robolectric.buildBackupAgent(WildlifeBackupAgent.class).create().get();
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        ParcelFileDescriptor state = ParcelFileDescriptor.open(File.createTempFile("state", null), ParcelFileDescriptor.MODE_READ_WRITE);
        // A null old state asks for a full backup with nothing to compare against.
        agent.onBackup(null, out, state);
        List<BackupDataEntity> entities = ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities();
        // Clearing first means only the restore can bring "120" back.
        app.getSharedPreferences("backup", 0).edit().clear().commit();
        // Only the first written entity is fed back, so the prefs file must be the first entity
        // the agent writes.
        agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(entities.get(0)).build(), 19108, state);
        // MODE_MULTI_PROCESS makes the platform re-read the file from disk instead of returning
        // the cleared in-memory copy.
        assertEquals("120", app.getSharedPreferences("backup", Context.MODE_MULTI_PROCESS).getString("coins", null));
    }
}
