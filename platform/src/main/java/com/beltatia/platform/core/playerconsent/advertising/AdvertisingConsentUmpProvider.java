/*
 * Adapts Google's User Messaging Platform to the AdvertisingConsentProvider callbacks, translating
 * UMP consent statuses and FormError codes into the platform's own enums through the Companion
 * mappers. The expected sequence is requestConsentInfo, then loadForm, which stores the form in
 * loadedForm, then showForm, which consumes it; calling showForm without a loaded form reports
 * InvalidOperation. IAB TCF values are read from the app's default preferences file rather than
 * from UMP objects. Each entry point catches synchronous exceptions and reports them as an Unknown
 * error through the same callback used for asynchronous failures.
 */
package com.beltatia.platform.core.playerconsent.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;

/**
 * {@link AdvertisingConsentProvider} implementation backed by Google's User Messaging Platform.
 */
public final class AdvertisingConsentUmpProvider implements AdvertisingConsentProvider {

    private static final String TAG = "AdvertisingConsent";

    private final Context appContext;
    private final ConsentInformation consentInformation;
    private final SharedPreferences iabPrefs;
    /**
     * Holds the form between loadForm and showForm; showForm and reset both clear it, so each
     * loaded form is shown at most once.
     */
    private ConsentForm loadedForm;

    public static final Companion Companion = new Companion(null);

    public AdvertisingConsentUmpProvider(Context context) {
        // Keeping the application context rather than the passed one avoids retaining an Activity;
        // UMP lookups and form loading both use it.
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        ConsentInformation information = UserMessagingPlatform.getConsentInformation(appContext);
        this.consentInformation = information;
        // The name, package name plus "_preferences", is the file
        // PreferenceManager.getDefaultSharedPreferences uses.
        SharedPreferences prefs = appContext.getSharedPreferences(
                appContext.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        this.iabPrefs = prefs;
    }

    @Override
    public boolean getPrivacyOptionsRequired() {
        // NOT_REQUIRED and UNKNOWN both report false.
        return (
                consentInformation.getPrivacyOptionsRequirementStatus() ==
                        ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
        );
    }

    @Override
    public String getTcString() {
        return iabPrefs.getString("IABTCF_TCString", null);
    }

    @Override
    public String getAcString() {
        return iabPrefs.getString("IABTCF_AddtlConsent", null);
    }

    @Override
    public String getPurposeConsents() {
        return iabPrefs.getString("IABTCF_PurposeConsents", null);
    }

    @Override
    public Boolean getGdprApplies() {
        // Three-state result: null when the key is absent, true only when the stored int is 1,
        // false for 0 or any other value.
        return iabPrefs.contains("IABTCF_gdprApplies") ? iabPrefs.getInt("IABTCF_gdprApplies", 0) == 1 : null;
    }

    @Override
    public void requestConsentInfo(Activity activity, boolean debugForceEea, Function1 onStatus, Function1 onError) {
        // The catch covers exceptions thrown while building parameters or starting the request;
        // asynchronous failures arrive through the FormError lambda instead.
        try {
            ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
            if (debugForceEea) {
                builder.setConsentDebugSettings(buildDebugSettings(activity));
            }
            ConsentRequestParameters params = builder.build();
            // UMP's success callback carries no status, so deliverConsentStatus rereads
            // getConsentStatus from this provider and maps it; failures map the FormError.
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    () -> deliverConsentStatus(onStatus, this),
                    (FormError error) -> deliverConsentInfoError(onError, error)
            );
        } catch (Exception exception) {
            Log.e(TAG, "requestConsentInfoUpdate threw", exception);
            String message = exception.getMessage();
            // A null exception message becomes an empty string so the error always carries
            // non-null text.
            onError.invoke(new AdvertisingConsentProviderError(AdvertisingConsentProviderErrorCode.Unknown, message != null ? message : ""));
        }
    }

    private ConsentDebugSettings buildDebugSettings(Activity activity) {
        ConsentDebugSettings settings = new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(1)
                .setForceTesting(true)
                .build();
        // Logging isTestDevice shows whether the forced debug settings are taking effect on this
        // device.
        Log.w(TAG, "debug enabled: forcing the EEA geography (isTestDevice=" + settings.isTestDevice() + ")");
        return settings;
    }

    @Override
    public void reset() {
        // Clearing the form first makes a later showForm report InvalidOperation instead of
        // showing a form loaded for the discarded state.
        loadedForm = null;
        consentInformation.reset();
    }

    @Override
    public void loadForm(Function0 onLoaded, Function1 onError) {
        try {
            // The form is stored before onLoaded runs, so a showForm called from inside onLoaded
            // finds it.
            UserMessagingPlatform.loadConsentForm(appContext, form -> {
                loadedForm = form;
                onLoaded.invoke();
            }, (FormError loadError) -> deliverLoadFormError(onError, loadError));
        } catch (Exception exception) {
            Log.e(TAG, "loadConsentForm threw", exception);
            String message = exception.getMessage();
            onError.invoke(new AdvertisingConsentProviderError(AdvertisingConsentProviderErrorCode.Unknown, message != null ? message : ""));
        }
    }

    @Override
    public void showForm(Activity activity, Function1 onDismissed) {
        ConsentForm form = loadedForm;
        // Without a prior successful loadForm the callback fires at once with InvalidOperation
        // rather than throwing.
        if (form == null) {
            onDismissed.invoke(new AdvertisingConsentProviderError(AdvertisingConsentProviderErrorCode.InvalidOperation, "showForm called with no loaded form"));
            return;
        }
        // Cleared before showing so the same form cannot be shown twice, even if show throws.
        loadedForm = null;
        try {
            // A null FormError on dismissal means success and is passed through as null.
            form.show(activity, (FormError formError) -> deliverShowFormResult(onDismissed, formError));
        } catch (Exception exception) {
            Log.e(TAG, "ConsentForm.show threw", exception);
            String message = exception.getMessage();
            onDismissed.invoke(new AdvertisingConsentProviderError(AdvertisingConsentProviderErrorCode.Unknown, message != null ? message : ""));
        }
    }

    @Override
    public void showPrivacyOptions(Activity activity, Function1 onResult) {
        try {
            // As with showForm, onResult receives null on success and a mapped error otherwise.
            UserMessagingPlatform.showPrivacyOptionsForm(activity, (FormError error) -> deliverPrivacyOptionsResult(onResult, error));
        } catch (Exception exception) {
            Log.e(TAG, "showPrivacyOptionsForm threw", exception);
            String message = exception.getMessage();
            onResult.invoke(new AdvertisingConsentProviderError(AdvertisingConsentProviderErrorCode.Unknown, message != null ? message : ""));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Any value outside 1 to 3, including 0, yields Unknown; for example 2 gives Required.
         */
        public final AdvertisingConsentRequirement mapConsentStatus$platform_release(int status) {
            switch (status) {
                case 1:
                    return AdvertisingConsentRequirement.NotRequired;
                case 2:
                    return AdvertisingConsentRequirement.Required;
                case 3:
                    return AdvertisingConsentRequirement.Obtained;
                case 0:
                default:
                    return AdvertisingConsentRequirement.Unknown;
            }
        }

        /**
         * Codes outside 1 to 4, including 0, map to Unknown, so an unrecognised code still
         * produces an error value instead of failing.
         */
        public final AdvertisingConsentProviderErrorCode mapFormErrorCode$platform_release(int errorCode) {
            switch (errorCode) {
                case 1:
                    return AdvertisingConsentProviderErrorCode.Internal;
                case 2:
                    return AdvertisingConsentProviderErrorCode.Network;
                case 3:
                    return AdvertisingConsentProviderErrorCode.InvalidOperation;
                case 4:
                    return AdvertisingConsentProviderErrorCode.Timeout;
                case 0:
                default:
                    return AdvertisingConsentProviderErrorCode.Unknown;
            }
        }

        public final AdvertisingConsentProviderError mapFormError$platform_release(FormError error) {
            AdvertisingConsentProviderErrorCode errorCode = mapFormErrorCode$platform_release(error.getErrorCode());
            String message = error.getMessage();
            return new AdvertisingConsentProviderError(errorCode, message != null ? message : "");
        }
    }

    private static final void deliverConsentStatus(Function1 onStatus, AdvertisingConsentUmpProvider provider) {
        // Reads the status at delivery time rather than capturing it earlier, so it reflects the
        // update that just completed.
        onStatus.invoke(Companion.mapConsentStatus$platform_release(provider.consentInformation.getConsentStatus()));
    }

    private static final void deliverConsentInfoError(Function1 onError, FormError it) {
        onError.invoke(Companion.mapFormError$platform_release(it));
    }

    private static final void deliverPrivacyOptionsResult(Function1 onResult, FormError it) {
        // Null stays null so callers can tell success from a mapped failure.
        onResult.invoke(it != null ? Companion.mapFormError$platform_release(it) : null);
    }

    private static final void deliverLoadFormError(Function1 onError, FormError it) {
        onError.invoke(Companion.mapFormError$platform_release(it));
    }

    private static final void deliverShowFormResult(Function1 onDismissed, FormError it) {
        onDismissed.invoke(it != null ? Companion.mapFormError$platform_release(it) : null);
    }
}
