/*
 * Contract for running a scheduled job and deciding from an int result whether to retry.
 */
package dorsavan.ads;

import android.app.job.JobParameters;

public interface JobCallback {

    boolean canRetry(int result);

    void runJob(JobParameters job);
}
