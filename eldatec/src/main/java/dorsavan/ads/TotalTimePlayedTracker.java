package dorsavan.ads;

import android.content.SharedPreferences;

/**
 * The play time summed over all sessions, kept in the "TopazTotalTimePlayedTracker" preferences
 * under TOTAL_TIMED_PLAYED_KEY. TopazAnalytics.endSession adds each session's length.
 */
public final class TotalTimePlayedTracker {
    public SharedPreferences preferences;
    public long totalTimePlayed;
    public long sessionStartTime;

    public TotalTimePlayedTracker(long totalTimePlayed) {
        this.totalTimePlayed = totalTimePlayed;
    }

    /** Loads the stored total and starts timing the current session. */
    public synchronized void loadTotalTime() {
        totalTimePlayed = preferences.getLong("TOTAL_TIMED_PLAYED_KEY", totalTimePlayed);
        sessionStartTime = System.currentTimeMillis();
    }

    /** The stored total plus the running session. */
    public synchronized long currentTotal() {
        return totalTimePlayed + System.currentTimeMillis() - sessionStartTime;
    }
}
