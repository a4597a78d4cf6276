// Stand-in for Play Services' Tasks (play-services-tasks, a Google-only AAR): makes complete tasks
// and waits on them. Stand-in tasks are complete from the start, so nothing waits for long.
package com.google.android.gms.tasks;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public static <TResult> TResult await(Task<TResult> task, long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
        if (!task.isSuccessful()) throw new ExecutionException(task.getException());
        return task.getResult();
    }

    /** Completes when every task has completed, successful or not, with the tasks themselves. */
    public static Task<List<Task<?>>> whenAllComplete(Collection<? extends Task<?>> tasks) {
        return forResult(new ArrayList<>(tasks));
    }
}
