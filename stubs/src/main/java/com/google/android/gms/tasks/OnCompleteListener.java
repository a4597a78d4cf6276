// Stand-in for Play Services tasks: the listener of a task's completion.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
