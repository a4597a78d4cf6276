/*
 * Adapts a full-screen ad cache controller to the cache-coordinator callbacks and reports per-ad
 * load state. A finished show and any load trigger both restart the controller's legacy caching,
 * while stop and unit registration only null-check their arguments. Loading a specific unit is
 * handed to the controller as a suspending call. Snapshots combine each ad's own flags and last
 * error with retry count, retry delay and pending-retry state held once by the controller and
 * shared by every ad.
 */
package adsmanager.core.mediation;

import adsmanager.core.api.AdError;
import adsmanager.core.api.AdType;
import adsmanager.core.internal.LoadTrigger;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

public final class FullScreenCacheAdapter implements CacheCoordinator {

    public final WildFullScreenAdCacheController cacheController;

    public FullScreenCacheAdapter(WildFullScreenAdCacheController cacheController) {
        this.cacheController = cacheController;
    }

    @Override
    public final void onAdShowFinished(String adUnitId, LoadTrigger prior) {
        // getClass() throws NullPointerException on a null argument, so these calls only reject
        // nulls; neither value affects the restart.
        adUnitId.getClass();
        prior.getClass();
        this.cacheController.startLegacyCache();
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onTrigger(LoadTrigger trigger) {
        trigger.getClass();
        this.cacheController.startLegacyCache();
    }

    @Override
    public final void onUnitRegistered(IWildFullScreenAd unit) {
        unit.getClass();
    }

    @Override
    public final Object requestUnit(String adUnitId, LoadTrigger trigger, Continuation continuation) {
        // Follows the coroutine calling convention: if the controller suspended, the
        // COROUTINE_SUSPENDED marker is passed up so the caller suspends too; otherwise the
        // controller's result is dropped and Unit is returned.
        Object result = this.cacheController.legacyLoadSpecificAdUnit$core_release(adUnitId, continuation);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    @Override
    public final List<AdUnitLoadStateSnapshot> snapshots() {
        WildFullScreenAdCacheController cacheController = this.cacheController;
        Iterable<IWildFullScreenAd> ads = (Iterable<IWildFullScreenAd>) cacheController.getAds$core_release();
        // Presizes the list to the ads' size when they form a Collection, else to 10.
        List<AdUnitLoadStateSnapshot> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ads, 10));

        for (IWildFullScreenAd ad : ads) {
            // Ready takes precedence; a loading ad with a previous error counts as RETRYING; an
            // idle ad is RETRYING whenever the controller has a retry pending, even without its
            // own error. Example: not ready, not loading, no retry pending, last error present
            // gives FAILED.
            var state = ad.isReady()
                ? AdUnitLoadStateSnapshot.State.READY
                : ad.isLoading()
                    ? (ad.getLastLoadError() != null
                        ? AdUnitLoadStateSnapshot.State.RETRYING
                        : AdUnitLoadStateSnapshot.State.LOADING)
                    : (cacheController.isRetryPending()
                        ? AdUnitLoadStateSnapshot.State.RETRYING
                        : (ad.getLastLoadError() != null
                            ? AdUnitLoadStateSnapshot.State.FAILED
                            : AdUnitLoadStateSnapshot.State.IDLE));
            var lastError = ad.getLastLoadError();
            String errorCode = lastError != null ? lastError.errorCode() : null;
            String mediationCode = lastError != null ? lastError.getMediationCode() : null;

            var adInfo = ad.getAdInfo();
            Double ecpm = adInfo != null ? adInfo.getEcpm() : null;

            // The retry delay is reported only when positive; zero or negative becomes null. The
            // fifth and seventh arguments are fixed at null and false for every ad.
            destination.add(new AdUnitLoadStateSnapshot(ad.getAdUnitConfig().getAdUnitId(), ad.getAdType(), state,
                cacheController.getRetryCount$core_release(),
                (Integer) null,
                (0L < cacheController.getLastRetryDelayMs()) ? (Long) cacheController.getLastRetryDelayMs() : ((Long) null), false,
                errorCode, mediationCode, ad.getCurrentBidFloor(), ecpm,
                ad.getAdUnitConfig().isEnabledWithBidFloor(), ad.getAutoRetriesDisabled(), ad.getB2bLoadDisabled(), ad.isReady()));
        }

        return destination;
    }
}
