<<<<<<< HEAD
// Stand-in for Play Services tasks: the listener of a task's completion.
=======
// Stand-in for Play Services' OnCompleteListener (play-services-tasks, a Google-only AAR).
>>>>>>> h/backup
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
