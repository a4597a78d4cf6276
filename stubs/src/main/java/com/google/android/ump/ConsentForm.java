// Stand-in for UMP's ConsentForm (see UserMessagingPlatform): showing it and dismissing it gives
// consent.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener onDismissed) {
        UserMessagingPlatform.post(() -> {
            information.obtained();
            onDismissed.onConsentFormDismissed(null);
        });
    }
}
