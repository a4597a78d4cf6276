// Stand-in for UMP's ConsentInformation (see UserMessagingPlatform): the consent state, and the IAB
// TCF keys that UMP writes to the app's default preferences: whether the GDPR applies, and once the
// form gives consent, every purpose consented with plain (not TCF-encoded) TC and AC strings.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private int status = ConsentStatus.UNKNOWN;
    private Context context;

    ConsentInformation() {
    }

    public synchronized int getConsentStatus() {
        return status;
    }

    public synchronized PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (status == ConsentStatus.UNKNOWN) return PrivacyOptionsRequirementStatus.UNKNOWN;
        return status == ConsentStatus.NOT_REQUIRED ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters, OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // Here the debug geography applies even when no test device is set. Real UMP honors it
        // only on a test device, and otherwise decides from the device's location.
        boolean eea = parameters.debugSettings != null && parameters.debugSettings.debugGeography == 1;
        synchronized (this) {
            if (status != ConsentStatus.OBTAINED || !eea) {
                status = eea ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
            }
        }
        preferences().edit().putInt("IABTCF_gdprApplies", eea ? 1 : 0).apply();
        // Every update succeeds here, so onFailure is never called. Real UMP calls it when the
        // update fails, for example without a network.
        UserMessagingPlatform.post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public synchronized void reset() {
        status = ConsentStatus.UNKNOWN;
        preferences().edit().remove("IABTCF_gdprApplies").remove("IABTCF_PurposeConsents")
                .remove("IABTCF_TCString").remove("IABTCF_AddtlConsent").apply();
    }

    synchronized void obtained() {
        status = ConsentStatus.OBTAINED;
        preferences().edit().putString("IABTCF_PurposeConsents", "11111111111")
                .putString("IABTCF_TCString", "stand-in-tc:all-purposes").putString("IABTCF_AddtlConsent", "2~1301~dv.").apply();
    }

    synchronized void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    private synchronized SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
