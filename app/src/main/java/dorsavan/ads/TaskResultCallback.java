/*
 * Completes a pending Play Games task from a service callback, with resultType deciding which
 * overridden callback acts; each override handles only its own type and passes every other call to
 * the superclass. For all types but 14, completionSource is a TaskCompletionSource. Numeric-status
 * handlers succeed on 0, several also accept one extra code, and hand any other code to
 * GamesStatusUtils.zzb, closing any DataHolder. Holder data is either returned as a buffer that
 * still reads from the holder, or copied out of its first row before the buffer is released.
 */
package dorsavan.ads;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesStatusUtils;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.gamessignin.AuthResponse;
import com.google.android.gms.games.gamessignin.AuthScope;
import com.google.android.gms.games.internal.zza;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataEntity;
import com.google.android.gms.games.stats.PlayerStatsBuffer;
import com.google.android.gms.games.stats.PlayerStatsEntity;
import com.google.android.gms.games.zzj;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public final class TaskResultCallback extends zza {
    /**
     * Each value from 0 to 14 appears in exactly one case below, so each type is served by exactly
     * one overridden callback.
     */
    public final int resultType;
    /**
     * Typed as Object because it depends on resultType: a TaskCompletionSource for every type
     * except 14, where it must be a TaskHolder.
     */
    public final Object completionSource;

    /**
     * Nothing checks that completionSource matches resultType; a mismatch shows up as a
     * ClassCastException only when the matching callback runs.
     */
    public TaskResultCallback(Object completionSource, int resultType) {
        super();
        this.resultType = resultType;
        this.completionSource = completionSource;
    }

    @Override
    public void zzb(DataHolder dataHolder) {
        // Type 6 accepts status 0 or 3, and 3 becomes the stale flag of the returned
        // AnnotatedData. Any other code goes to GamesStatusUtils.zzb and the holder is closed,
        // since no buffer will wrap it.
        switch (this.resultType) {
            case 6: {
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                int statusCode = dataHolder.e;
                if (statusCode != 0 && statusCode != 3) {
                    GamesStatusUtils.zzb(taskCompletionSource, statusCode);
                    dataHolder.close();
                    return;
                }
                boolean isStale = statusCode == 3;
                // The holder is not closed on this path because the AchievementBuffer handed to
                // the task reads from it; releasing that buffer falls to whoever consumes the
                // result.
                AchievementBuffer achievementBuffer = new AchievementBuffer(dataHolder);
                taskCompletionSource.setResult(new AnnotatedData<>(achievementBuffer, isStale));
                return;
            }
            default:
                super.zzb(dataHolder);
                return;
        }
    }

    @Override
    public void zzc(DataHolder dataHolder) {
        switch (this.resultType) {
            case 9: {
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                int statusCode = dataHolder.e;
                // Type 9 follows the same rule as type 6: status 3 completes with AnnotatedData of
                // an EventBuffer and stale true, while 0 gives stale false.
                boolean isStale = statusCode == 3;
                if (statusCode != 0 && !isStale) {
                    GamesStatusUtils.zzb(taskCompletionSource, statusCode);
                    dataHolder.close();
                    return;
                }
                taskCompletionSource.setResult(new AnnotatedData<>(new EventBuffer(dataHolder), isStale));
                return;
            }
            default:
                super.zzc(dataHolder);
                return;
        }
    }

    @Override
    public void zzd(int statusCode, String message) {
        // These two types receive no DataHolder, so nothing needs closing; both accept 0 and 3003
        // and send any other code to GamesStatusUtils.zzb.
        switch (this.resultType) {
            case 4: {
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                if (statusCode != 0 && statusCode != 3003) {
                    GamesStatusUtils.zzb(taskCompletionSource, statusCode);
                } else {
                    // Type 4 reports which accepted code arrived: 3003 completes with true, 0 with
                    // false.
                    taskCompletionSource.setResult(statusCode == 3003);
                }
                return;
            }
            case 5: {
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                if (statusCode != 0 && statusCode != 3003) {
                    GamesStatusUtils.zzb(taskCompletionSource, statusCode);
                } else {
                    // Type 5 carries no value; null only marks the task as done.
                    taskCompletionSource.setResult(null);
                }
                return;
            }
            default:
                super.zzd(statusCode, message);
                return;
        }
    }

    @Override
    public void zze(DataHolder dataHolder) {
        switch (this.resultType) {
            case 12: {
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                int statusCode = dataHolder.e;
                boolean isStale = statusCode == 3;
                if (statusCode != 0 && !isStale) {
                    GamesStatusUtils.zzb(taskCompletionSource, statusCode);
                    dataHolder.close();
                    return;
                }
                Leaderboard leaderboard;
                // Type 12 accepts 0 or stale 3 and returns one leaderboard. The try-with-resources
                // closes the buffer, and with it the holder, so the first entry is frozen into a
                // standalone copy before that; an empty buffer yields null inside the
                // AnnotatedData.
                try (LeaderboardBuffer leaderboardBuffer = new LeaderboardBuffer(dataHolder)) {
                    leaderboard = leaderboardBuffer.getCount() > 0
                            ? (Leaderboard) ((Leaderboard) leaderboardBuffer.get(0)).freeze()
                            : null;
                }
                taskCompletionSource.setResult(new AnnotatedData<>(leaderboard, isStale));
                return;
            }
            case 13: {
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                int statusCode = dataHolder.e;
                boolean isStale = statusCode == 3;
                if (statusCode != 0 && !isStale) {
                    GamesStatusUtils.zzb(taskCompletionSource, statusCode);
                    dataHolder.close();
                    return;
                }
                // Type 13 returns the whole LeaderboardBuffer, so the holder stays open for the
                // consumer, unlike type 12.
                taskCompletionSource.setResult(new AnnotatedData<>(new LeaderboardBuffer(dataHolder), isStale));
                return;
            }
            default:
                super.zze(dataHolder);
                return;
        }
    }

    @Override
    public void zzg(DataHolder dataHolder) {
        switch (this.resultType) {
            case 3:
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                int statusCode = dataHolder.e;
                // Type 3 accepts 0 or 5, with no stale flag and no AnnotatedData wrapper.
                if (statusCode != 0 && statusCode != 5) {
                    GamesStatusUtils.zzb(taskCompletionSource, statusCode);
                    dataHolder.close();
                    return;
                }
                // The finally closes the holder right after ScoreSubmissionData is built and set,
                // even if either step throws, so every path of this case releases it.
                try {
                    taskCompletionSource.setResult(new ScoreSubmissionData(dataHolder));
                    return;
                } finally {
                    dataHolder.close();
                }
            default:
                super.zzg(dataHolder);
                return;
        }
    }

    @Override
    public void zzh(DataHolder dataHolder) {
        switch (this.resultType) {
            case 2:
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                int statusCode = dataHolder.e;
                // Type 2 accepts 0 or 3, with 3 setting the stale flag.
                if (statusCode != 0 && statusCode != 3) {
                    GamesStatusUtils.zzb(taskCompletionSource, statusCode);
                    dataHolder.close();
                    return;
                }
                boolean isStale = statusCode == 3;
                PlayerBuffer playerBuffer = new PlayerBuffer(dataHolder);
                PlayerEntity playerEntity;
                // The first player is copied into a PlayerEntity before release() in finally frees
                // the buffer; no rows give null, e.g. status 3 with no rows completes with
                // AnnotatedData(null, true).
                try {
                    if (playerBuffer.getCount() > 0) {
                        playerEntity = new PlayerEntity(playerBuffer.get(0));
                    } else {
                        playerEntity = null;
                    }
                } finally {
                    playerBuffer.release();
                }
                taskCompletionSource.setResult(new AnnotatedData<>(playerEntity, isStale));
                return;
            default:
                super.zzh(dataHolder);
                return;
        }
    }

    @Override
    public void zzj() {
        switch (this.resultType) {
            case 14:
                // Type 14 completes nothing with a value: after zzj.zza(0) it reaches the callback
                // through the TaskHolder and calls dispatch.
                zzj.zza(0);
                ((ResultCallback3) (CallbackHolder) ((TaskHolder) this.completionSource).callback).dispatch();
                return;
            default:
                super.zzj();
                return;
        }
    }

    @Override
    public void zzl(DataHolder dataHolder) {
        switch (this.resultType) {
            case 0:
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                int statusCode = dataHolder.e;
                // Type 0 uses the 0-or-3 rule and returns the SnapshotMetadataBuffer itself,
                // leaving the holder open for the consumer.
                boolean isStale = statusCode == 3;
                if (statusCode != 0 && !isStale) {
                    GamesStatusUtils.zzb(taskCompletionSource, statusCode);
                    dataHolder.close();
                    return;
                }
                taskCompletionSource.setResult(new AnnotatedData<>(new SnapshotMetadataBuffer(dataHolder), isStale));
                return;
            default:
                super.zzl(dataHolder);
                return;
        }
    }

    @Override
    public void zzo(DataHolder dataHolder) {
        switch (this.resultType) {
            case 7:
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                int statusCode = dataHolder.e;
                // Type 7 is stricter than the other holder cases: only 0 succeeds, and the result
                // is the bare entity with no AnnotatedData or stale flag.
                if (statusCode != 0) {
                    GamesStatusUtils.zzb(taskCompletionSource, statusCode);
                    dataHolder.close();
                    return;
                }
                SnapshotMetadataEntity snapshotMetadataEntity;
                try (SnapshotMetadataBuffer snapshotMetadataBuffer = new SnapshotMetadataBuffer(dataHolder)) {
                    // The first row is copied into a SnapshotMetadataEntity while the buffer is
                    // open; try-with-resources then closes it, and no rows give null.
                    snapshotMetadataEntity = snapshotMetadataBuffer.getCount() > 0 ? new SnapshotMetadataEntity(snapshotMetadataBuffer.get(0)) : null;
                }
                taskCompletionSource.setResult(snapshotMetadataEntity);
                return;
            default:
                super.zzo(dataHolder);
                return;
        }
    }

    @Override
    public void zzp(int i, String str) {
        switch (this.resultType) {
            case 8:
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                // Type 8 completes with the string exactly as received on 0; any other value goes
                // to GamesStatusUtils.zzb and the string is dropped.
                if (i == 0) {
                    taskCompletionSource.setResult(str);
                    return;
                } else {
                    GamesStatusUtils.zzb(taskCompletionSource, i);
                    return;
                }
            default:
                super.zzp(i, str);
                return;
        }
    }

    @Override
    public void zzq(DataHolder dataHolder) {
        switch (this.resultType) {
            case 1:
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                int statusCode = dataHolder.e;
                // Type 1 accepts 0 or 3, with 3 setting the stale flag.
                if (statusCode != 0 && statusCode != 3) {
                    GamesStatusUtils.zzb(taskCompletionSource, statusCode);
                    dataHolder.close();
                    return;
                }
                boolean isStale = statusCode == 3;
                PlayerStatsEntity playerStatsEntity;
                // The stats are copied out of the first row before try-with-resources closes the
                // buffer; no rows give null in the AnnotatedData.
                try (PlayerStatsBuffer playerStatsBuffer = new PlayerStatsBuffer(dataHolder)) {
                    if (playerStatsBuffer.getCount() > 0) {
                        playerStatsEntity = new PlayerStatsEntity(playerStatsBuffer.get(0));
                    } else {
                        playerStatsEntity = null;
                    }
                }
                taskCompletionSource.setResult(new AnnotatedData<>(playerStatsEntity, isStale));
                return;
            default:
                super.zzq(dataHolder);
                return;
        }
    }

    @Override
    public void zzr(Status status, String str) {
        switch (this.resultType) {
            case 10:
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                // Types 10 and 11 decide success from status.h() rather than a numeric code;
                // otherwise the exception from GamesErrors.fromStatus fails the task, and
                // GamesStatusUtils.zzb is not used.
                if (status.h()) {
                    taskCompletionSource.setResult(str);
                    return;
                } else {
                    taskCompletionSource.setException(GamesErrors.fromStatus(status));
                    return;
                }
            default:
                super.zzr(status, str);
                return;
        }
    }

    @Override
    public void zzs(Status status, String str, List list) {
        switch (this.resultType) {
            case 11:
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.completionSource;
                if (status.h()) {
                    // On success the string and the list, passed first through AuthScope.zza, are
                    // combined into one AuthResponse.
                    taskCompletionSource.setResult(new AuthResponse(str, AuthScope.zza(list)));
                    return;
                } else {
                    taskCompletionSource.setException(GamesErrors.fromStatus(status));
                    return;
                }
            default:
                super.zzs(status, str, list);
                return;
        }
    }
}
