// Stand-in for Play Services tasks (com.google.android.gms:play-services-tasks), only what the
// platform's optional parts call: a task that is complete when it is made, whose listeners run at
// once. (Owner of the Play Services task stand-ins: the backup area; the lead reconciles copies.)
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
