/*
 * Holds pending entries that pair a run time in uptime milliseconds with a job, and hands due
 * entries to the executor wrapped in g. a(f) does nothing when the argument's a() returns null.
 * Otherwise it drops pending entries with the same d() when f() is true, adds an entry due after
 * b() milliseconds, and calls a(). a() runs the due entries and posts the r callback on the
 * main-thread Handler at the earliest remaining time.
 */
package com.vungle.ads.internal.task;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.vungle.ads.internal.util.t;
import com.vungle.ads.internal.util.u;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

public final class s implements h {
    public static final Handler g = new Handler(Looper.getMainLooper());
    public static final String h;
    public final e a;
    public final Executor b;
    public final n c;
    /**
     * The run time last posted to the handler, or Long.MAX_VALUE when none is pending.
     */
    public long f;
    public final CopyOnWriteArrayList d;
    public final r e;

    static {
        h = "s";
    }

    public s(e jobFactory, com.vungle.ads.internal.executor.j executor, i sink) {
        jobFactory.getClass();
        executor.getClass();
        this.a = jobFactory;
        this.b = executor;
        this.c = sink;
        this.f = Long.MAX_VALUE;
        this.d = new CopyOnWriteArrayList();
        this.e = new r(new WeakReference(this));
    }

    public final synchronized void a() {
        long uptimeMillis = SystemClock.uptimeMillis();
        long nextTime = Long.MAX_VALUE;

        // The list iterates over a snapshot, so removing entries inside the loop does not disturb
        // it. Example: at uptime 1000, entries due at 900 and 1500 run the first now and leave
        // 1500 as the next time.
        for (q scheduledJob : (CopyOnWriteArrayList<q>) this.d) {
            long runAtMillis = scheduledJob.a;

            if (uptimeMillis >= runAtMillis) {
                this.d.remove(scheduledJob);
                f job = scheduledJob.b;
                if (job != null) {
                    this.b.execute(new g(job, this.a, this, this.c));
                }
            } else {
                nextTime = Math.min(nextTime, runAtMillis);
            }
        }

        // Reposts only when the earliest time changed, removing the earlier post first; h is the
        // post token.
        if (nextTime != Long.MAX_VALUE && nextTime != this.f) {
            Handler handler = g;
            handler.removeCallbacks(this.e);
            handler.postAtTime(this.e, h, nextTime);
        }

        this.f = nextTime;
    }

    public final synchronized void a(f job) {
        job.getClass();
        final f next = job.a();

        if (next != null) {
            String tag = next.d();
            long delay = next.b();
            next.g();
            if (next.f()) {
                for (q pendingJob : (CopyOnWriteArrayList<q>) this.d) {
                    f pending = pendingJob.a();
                    if (Intrinsics.areEqual(pending != null ? pending.d() : null, tag)) {
                        boolean logEnabled = u.a;
                        String tag2 = h;
                        tag2.getClass();
                        t.a(tag2, "replacing pending job with new " + tag);
                        this.d.remove(pendingJob);
                    }
                }
            }
            // b() is added to the current uptime; for example, 500 at uptime 2000 gives a run time
            // of 2500.
            this.d.add(new q(SystemClock.uptimeMillis() + delay, next));
            a();
        }
    }
}
