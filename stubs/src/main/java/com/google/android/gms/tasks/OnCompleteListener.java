// Stand-in for Play Services' OnCompleteListener (play-services-tasks, a Google-only AAR).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
