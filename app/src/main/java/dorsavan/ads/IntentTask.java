/*
 * Pairs an intent with a fresh task completion source, so whoever handles the intent can later
 * complete the linked task.
 */
package dorsavan.ads;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class IntentTask {
    public final Intent intent;
    public final TaskCompletionSource taskSource = new TaskCompletionSource<>();

    public IntentTask(Intent intent) {
        this.intent = intent;
    }
}
