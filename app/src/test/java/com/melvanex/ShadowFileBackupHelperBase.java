package com.melvanex;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in under Robolectric for the OS's native file backup, which Robolectric leaves empty: a
 * backup writes each existing file whole as one entity under its key, and a restore writes an
 * entity's bytes back to its file. Old state is not compared, as on a first backup.
 */
@Implements(className = "android.app.backup.FileBackupHelperBase")
public class ShadowFileBackupHelperBase {
    @Implementation
    protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState, String[] files, String[] keys) {
        try {
            for (int i = 0; i < files.length; i++) {
                File file = new File(files[i]);
                if (!file.exists()) continue;
                byte[] bytes = Files.readAllBytes(file.toPath());
                data.writeEntityHeader(keys[i], bytes.length);
                data.writeEntityData(bytes, bytes.length);
            }
        } catch (IOException e) {
            throw new RuntimeException("Backup failed", e);
        }
    }

    @Implementation
    protected boolean writeFile(File file, BackupDataInputStream in) {
        try {
            byte[] bytes = new byte[in.size()];
            for (int n = 0; n < bytes.length; ) n += in.read(bytes, n, bytes.length - n);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
