/*
 * Adapts a stored argument to the backup manager's task-runner interface: run() uses the mode to
 * choose one of two static dispatch calls on WildlifeBackupManager and returns the Task that call
 * produces.
 */
package com.melvanex;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;

public final class WildlifeBackupTaskRunner implements WildlifeBackupManager.UpdateBlockStoreTaskRunner {
    public final int mode;
    public final WildlifeBackupManager backupManager;
    public final Object argument;          // HashMap (mode 0) / String[] (any other mode)

    public WildlifeBackupTaskRunner(WildlifeBackupManager mgr, Object arg, int mode) {
        this.mode = mode;
        this.backupManager = mgr;
        this.argument = arg;
    }

    @Override
    public final Task run() {
        // Mode 0 casts the argument to HashMap for a set-all dispatch, and every other mode casts
        // it to String[] for a delete, so an argument of the wrong type throws ClassCastException
        // here.
        switch (mode) {
            case 0:
                HashMap pairs = (HashMap) argument;
                return WildlifeBackupManager.dispatchSetAll(this.backupManager, pairs);
            default:
                String[] entries = (String[]) argument;
                return WildlifeBackupManager.dispatchDelete(this.backupManager, entries);
        }
    }
}
