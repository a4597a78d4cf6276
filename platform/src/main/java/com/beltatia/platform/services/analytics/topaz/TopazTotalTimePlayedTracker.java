/*
 * Keeps a running total of play time in SharedPreferences across app runs. A segment starts at
 * construction or at startTimer, either of which also reloads the stored total. stopTimer adds the
 * segment's length to the total and saves it, and getTotalTimePlayedMS adds the live segment while
 * one is running.
 */
package com.beltatia.platform.services.analytics.topaz;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TopazTotalTimePlayedTracker {
    private static final String SHARED_PREF_TAG = "TopazTotalTimePlayedTracker";
    private static final String TOTAL_TIMED_PLAYED_KEY = "TOTAL_TIMED_PLAYED_KEY";
    public static final Companion Companion = new Companion(null);
    private long startSessionMS;
    private long totalTimePlayedMS;
    /**
     * Starts true because the constructor opens a segment right away.
     */
    private boolean isPlaying = true;


    // ------------------------------------------------------- //
    // region Variables.
    // ------------------------------------------------------- //

    private final SharedPreferences preferences;


    public TopazTotalTimePlayedTracker(Context context) {
        super();
        SharedPreferences sharedPreferences = context.getSharedPreferences("TopazTotalTimePlayedTracker", Context.MODE_PRIVATE);
        preferences = sharedPreferences;
        // Loads the stored total, so a tracker made in a new process continues from the saved
        // value.
        updateStartSessionDate();
    }


    private final long currentSessionLength() {
        return Companion.getCurrentTimeInMillis() - this.startSessionMS;
    }

    public static final long getCurrentTimeInMillis() {
        return Companion.getCurrentTimeInMillis();
    }

    private final void load() {
        this.totalTimePlayedMS = this.preferences.getLong("TOTAL_TIMED_PLAYED_KEY", 0L);
    }

    private final void save() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong("TOTAL_TIMED_PLAYED_KEY", this.totalTimePlayedMS);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after sees the new total.
        editor.apply();
    }

    private final synchronized void updateStartSessionDate() {
        this.startSessionMS = Companion.getCurrentTimeInMillis();
        load();
    }

    private final synchronized void updateTotalTimePlayed() {
        // A saved total of 600000 ms and a segment of 5000 ms give 605000 ms, which is then saved.
        this.totalTimePlayedMS += currentSessionLength();
        save();
    }

    public final long getStartSessionMS$platform_release() {
        return this.startSessionMS;
    }

    public final long getTotalTimePlayedMS() {
        long startTime = this.startSessionMS;
        // While playing, the live segment is added without being stored; after stopTimer only the
        // stored total is returned.
        return this.isPlaying ? this.totalTimePlayedMS + (Companion.getCurrentTimeInMillis() - startTime) : this.totalTimePlayedMS;
    }

    public final long getTotalTimePlayedMS$platform_release() {
        return this.totalTimePlayedMS;
    }

    // endregion

    // ------------------------------------------------------- //
    // region : METHODS
    // ------------------------------------------------------- //

    public final void startTimer() {
        // Starting while already playing resets the segment start, so time since the previous
        // start is not added to the total.
        updateStartSessionDate();
        this.isPlaying = true;
    }

    public final void stopTimer() {
        // The flag makes a repeated stop a no-op, so one segment is never added twice.
        if (this.isPlaying) {
            updateTotalTimePlayed();
        }
        this.isPlaying = false;
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Wall-clock time, so changing the device clock changes measured lengths.
         */
        public final long getCurrentTimeInMillis() {
            return System.currentTimeMillis();
        }

    }
}
