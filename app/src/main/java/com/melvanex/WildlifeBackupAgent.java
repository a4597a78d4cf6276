/*
 * Android key-value backup agent: on creation it registers one SharedPreferencesBackupHelper for
 * the preferences file named by WildlifeBackupManager.PREFERENCES_NAME. Every backup, full backup,
 * restore and quota callback defers to BackupAgentHelper first and then only adds a log line.
 */
package com.melvanex;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class WildlifeBackupAgent extends BackupAgentHelper {
    private static final String TAG = "WildlifeBackupAgent";

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
            throws IOException {
        super.onBackup(oldState, data, newState);
        Log.i(TAG, "Backup stored");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper is registered under the TAG string, and BackupAgentHelper routes restored
        // entities by that key. Renaming it would leave data backed up under the old key unmatched
        // on restore.
        addHelper(TAG, new SharedPreferencesBackupHelper(this, WildlifeBackupManager.PREFERENCES_NAME));
        Log.i(TAG, "Backup agent created");
    }

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        super.onFullBackup(data);
        Log.i(TAG, "Full backup stored");
    }

    @Override
    public void onQuotaExceeded(long backupDataBytes, long quotaBytes) {
        super.onQuotaExceeded(backupDataBytes, quotaBytes);
        // Logs the two byte counts as used/quota; for example 6000 bytes against a 5000 byte quota
        // logs "Backup quota exceeded: 6000/5000".
        Log.e(TAG, new StringBuilder("Backup quota exceeded: ").append(backupDataBytes).append("/").append(quotaBytes).toString());
    }

    @Override
    public void onRestore(BackupDataInput data, int version, ParcelFileDescriptor newState) throws IOException {
        super.onRestore(data, version, newState);
        Log.i(TAG, "Backup restore started for appVersionCode " + version);
    }

    @Override
    public void onRestoreFinished() {
        super.onRestoreFinished();
        Log.i(TAG, "Backup restored");
    }
}
