package com.beltatia.platform.core.playerconsent.advertising;

import android.app.Activity;

import dorsavan.ads.Callback;
import dorsavan.ads.IntProvider;

/**
 * Vendor-specific consent abstraction.
 */
public interface AdvertisingConsentProvider {

    boolean getPrivacyOptionsRequired();

    void showPrivacyOptions(Activity activity, Callback onResult);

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
    void loadForm(IntProvider onLoaded, Callback onError);

    void requestConsentInfo(Activity activity, boolean debugForceEea, Callback onStatus, Callback onError);

    void reset();

    void showForm(Activity activity, Callback onDismissed);
}
