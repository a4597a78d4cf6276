/*
 * Fixes the headless full-screen adapter to the rewarded ad type, handing both configs and the
 * coroutine scope to the superclass for loading and showing.
 */
package adsmanager.core.mediation.headless;

import adsmanager.core.api.AdType;
import adsmanager.core.configuration.AdUnitConfig;
import adsmanager.core.configuration.WildAdUnitConfig;

import kotlinx.coroutines.CoroutineScope;

public final class HeadlessRewardedAdapter extends HeadlessFullScreenAdAdapter {
    public HeadlessRewardedAdapter(AdUnitConfig adUnitConfig, WildAdUnitConfig wildAdUnitConfig, CoroutineScope scope) {
        // The superclass receives the arguments before the null checks below run.
        super(adUnitConfig, AdType.REWARDED, wildAdUnitConfig, scope);
        // Each getClass() call throws NullPointerException on a null argument.
        adUnitConfig.getClass();
        wildAdUnitConfig.getClass();
        scope.getClass();
    }
}
