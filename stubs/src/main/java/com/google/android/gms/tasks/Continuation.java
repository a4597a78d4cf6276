// Stand-in for Play Services' Continuation (play-services-tasks, a Google-only AAR).
package com.google.android.gms.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
