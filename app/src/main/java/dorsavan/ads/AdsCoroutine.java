/*
 * Six coroutine bodies share this class, picked by caseIndex, and each acts on a differently typed
 * receiver: 0 loads a banner, 1 starts pre-caching, 2 reports the network type, 3 and 4 pass a
 * controller or manager to its owner's lifecycle, and any other index runs an IntProvider. invoke
 * makes a fresh copy through create and runs that copy's invokeSuspend at once with Unit. Each
 * body finishes in one pass, and all of them return Unit except case 2, which returns a string.
 */
package dorsavan.ads;

import adsmanager.core.WildlifeAdsManager;
import adsmanager.core.configuration.ConfigurationManager;
import adsmanager.core.mediation.BannerController;
import adsmanager.core.mediation.WildFullScreenAdCacheController;
import adsmanager.core.utils.WildAdsDeviceInfo;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class AdsCoroutine extends SuspendLambdaBase implements Function2 {
    /**
     * create turns any value above 4 into 5, which the default branches handle.
     */
    public final int caseIndex;
    /**
     * Its type must match caseIndex, or the casts in create and invokeSuspend throw
     * ClassCastException.
     */
    public final Object receiver;

    public AdsCoroutine(Object receiver, Continuation2 completion, int i) {
        super(2, completion);
        this.caseIndex = i;
        this.receiver = receiver;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 completion) {
        int i = caseIndex;
        // The copy keeps this receiver and case but takes the new completion.
        switch (i) {
            case 0:
                return new AdsCoroutine((BannerController) this.receiver, completion, 0);
            case 1:
                return new AdsCoroutine((ConfigurationManager) this.receiver, completion, 1);
            case 2:
                return new AdsCoroutine((WildAdsDeviceInfo) this.receiver, completion, 2);
            case 3:
                return new AdsCoroutine((WildFullScreenAdCacheController) this.receiver, completion, 3);
            case 4:
                return new AdsCoroutine((WildlifeAdsManager) this.receiver, completion, 4);
            default:
                return new AdsCoroutine((IntProvider) this.receiver, completion, 5);
        }

    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = caseIndex;
        // All branches do the same thing: obj is only cast to CoroutineScope, a copy is made with
        // obj2 as its completion, and that copy's body runs immediately.
        switch (i) {
            case 0:
                return ((AdsCoroutine) this.create((CoroutineScope) obj, (Continuation2) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((AdsCoroutine) this.create((CoroutineScope) obj, (Continuation2) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((AdsCoroutine) this.create((CoroutineScope) obj, (Continuation2) obj2)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((AdsCoroutine) this.create((CoroutineScope) obj, (Continuation2) obj2)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((AdsCoroutine) this.create((CoroutineScope) obj, (Continuation2) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((AdsCoroutine) this.create((CoroutineScope) obj, (Continuation2) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int caseIndex = this.caseIndex;
        Unit unit = Unit.INSTANCE;
        Object receiver = this.receiver;
        switch (caseIndex) {
            case 0:
                // Every case first passes the incoming value to throwOnFailure, before it touches
                // its receiver.
                ContinuationUtils.throwOnFailure(obj);
                BannerController bannercontroller = (BannerController) receiver;
                // isStopped is read before loadWithBidCeiling and again after it, so a stop seen
                // after loading leaves the banner not marked loaded.
                if (!bannercontroller.isStopped.get()) {
                    // The first layout follows the visibility as it stands now; a visible banner
                    // is laid out again with true after loading.
                    bannercontroller.applyLayout(bannercontroller.isBannerVisible$core_release().get());
                    bannercontroller.pushAdaptiveWidth();
                    bannercontroller.loadWithBidCeiling();
                    if (!bannercontroller.isStopped.get()) {
                        bannercontroller.setBannerLoaded$core_release(true);
                        // A banner that is hidden at this moment is marked loaded but gets no
                        // reporting or auto-refresh.
                        if (bannercontroller.isBannerVisible$core_release().get()) {
                            bannercontroller.attachBannerReportingAutoRefresh();
                            bannercontroller.applyLayout(true);
                        }
                    }
                }

                return unit;
            case 1:
                ContinuationUtils.throwOnFailure(obj);
                ConfigurationManager configurationmanager = (ConfigurationManager) receiver;
                // Uses the manager's own preCacheConfigs as they are when this runs.
                configurationmanager.startPreCaching(configurationmanager.preCacheConfigs);
                return unit;
            case 2:
                ContinuationUtils.throwOnFailure(obj);
                WildAdsDeviceInfo wildAdsDeviceInfo = (WildAdsDeviceInfo) receiver;
                Object systemService = wildAdsDeviceInfo.context.getSystemService("connectivity");
                ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
                String networkType;
                if (connectivityManager != null) {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                        if (capabilities != null) {
                            // Transport 1 is TRANSPORT_WIFI, 0 is TRANSPORT_CELLULAR and 3 is
                            // TRANSPORT_ETHERNET; wifi is tested first, so a network with wifi
                            // plus cellular reports "wifi", and ethernet also reports "wifi".
                            if (!capabilities.hasTransport(1)) {
                                if (capabilities.hasTransport(0)) {
                                    networkType = "cellular";
                                } else if (capabilities.hasTransport(3)) {
                                    networkType = "wifi";
                                } else {
                                    // Any other transport on its own, such as Bluetooth or VPN,
                                    // counts as offline even though a network is active.
                                    networkType = "offline";
                                }
                            } else {
                                networkType = "wifi";
                            }

                            return networkType;
                        }
                    }
                }

                // Reached when there is no connectivity service, no active network or no
                // capabilities for it.
                networkType = "offline";
                return networkType;
            case 3:
                ContinuationUtils.throwOnFailure(obj);
                WildFullScreenAdCacheController wildfullscreenadcachecontroller = (WildFullScreenAdCacheController) receiver;
                // Hands the controller itself to a on its owner's lifecycle; case 4 does the same
                // with the manager.
                wildfullscreenadcachecontroller.lifecycleOwner.getLifecycle().a(wildfullscreenadcachecontroller);
                return unit;
            case 4:
                ContinuationUtils.throwOnFailure(obj);
                WildlifeAdsManager wildlifeadsmanager = (WildlifeAdsManager) receiver;
                wildlifeadsmanager.lifecycleOwner.getLifecycle().a(wildlifeadsmanager);
                return unit;
            default:
                ContinuationUtils.throwOnFailure(obj);
                ((IntProvider) receiver).invoke();
                return unit;
        }
    }

}
