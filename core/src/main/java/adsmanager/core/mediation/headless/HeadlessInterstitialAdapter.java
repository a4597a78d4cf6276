/*
 * Fixes the headless full-screen adapter to the interstitial ad type; loading and showing come
 * from the superclass, which gets both configs and the coroutine scope.
 */
package adsmanager.core.mediation.headless;

import adsmanager.core.api.AdType;
import adsmanager.core.configuration.AdUnitConfig;
import adsmanager.core.configuration.WildAdUnitConfig;

import kotlinx.coroutines.CoroutineScope;

public final class HeadlessInterstitialAdapter extends HeadlessFullScreenAdAdapter {
    public HeadlessInterstitialAdapter(AdUnitConfig adUnitConfig, WildAdUnitConfig wildAdUnitConfig, CoroutineScope scope) {
        // The superclass gets the arguments before the null checks below run.
        super(adUnitConfig, AdType.INTERSTITIAL, wildAdUnitConfig, scope);
        // Each getClass() call throws NullPointerException on a null argument.
        adUnitConfig.getClass();
        wildAdUnitConfig.getClass();
        scope.getClass();
    }
}
