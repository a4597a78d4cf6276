/*
 * Startup flow chain step: takes the Activity, then the success handler.
 */
package com.solsalor.fdk.step;

import android.app.Activity;

public interface InitStartupFlowContextStep {
    InitStartupFlowSuccessStep activity(Activity activity);
}
