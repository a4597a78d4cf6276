package com.beltatia.platform.core.playerconsent.advertising;

import android.app.Activity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

/**
 * Vendor-specific consent abstraction.
 */
public interface AdvertisingConsentProvider {

    boolean getPrivacyOptionsRequired();

    void showPrivacyOptions(Activity activity, Function1 onResult);

    String getTcString();

    String getAcString();

    String getPurposeConsents();

    /**
     * Null means not yet known, distinct from false.
     */
    Boolean getGdprApplies();

    /**
     * In the UMP implementation, loadForm must succeed before showForm, and each loaded form is
     * shown at most once.
     */
    void loadForm(Function0 onLoaded, Function1 onError);

    void requestConsentInfo(Activity activity, boolean debugForceEea, Function1 onStatus, Function1 onError);

    void reset();

    void showForm(Activity activity, Function1 onDismissed);
}
