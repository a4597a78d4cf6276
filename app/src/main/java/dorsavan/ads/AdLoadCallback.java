/*
 * Relays an ad load outcome to its AdLoadHandler. A failure is converted with toErrorInfo before
 * onLoadFailed, and a success is cast to LoadedAd and passed to onLoaded with the ad unit id.
 */
package dorsavan.ads;

import java.util.Objects;

public final class AdLoadCallback extends AdLoadListener {

    public final AdLoadHandler owner;
    public final String adUnitId;

    public AdLoadCallback(AdLoadHandler owner, String adUnitId) {
        this.adUnitId = adUnitId;
        // owner must be non-null, but adUnitId is not checked.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final void onAdFailedToLoad(AdLoadError error) {
        this.owner.onLoadFailed(AdLoadHandler.toErrorInfo(error));
    }

    @Override
    public final void onAdLoaded(Object obj) {
        String str = this.adUnitId;
        LoadedAd ad = (LoadedAd) obj;
        this.owner.onLoaded(ad, str);
    }
}
