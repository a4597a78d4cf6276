/*
 * Forwards ad load events to one of two slot types picked by kind: 0 means the owner is an AdSlot,
 * and any other value means an AlternateAdSlot. On success it notifies the slot listener, hands
 * the slot's content callback to the loaded ad, stores the ad in the slot's holder and then
 * notifies the optional load observer.
 */
package dorsavan.ads;

public final class AdLoadForwarder extends AdLoadListener {
    /**
     * Fixed at construction, kind decides the cast applied to owner, so a mismatched pair fails
     * with ClassCastException at the first event.
     */
    public final int kind;
    public final Object owner;

    public AdLoadForwarder(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAdFailedToLoad(AdLoadError error) {
        switch (this.kind) {
            case 0:
                ((AdSlot) this.owner).listener.onAdFailedToLoad(error.code, error.toString());
                return;
            default:
                ((AlternateAdSlot) this.owner).listener.onAdFailedToLoad(error.code, error.toString());
                return;
        }
    }

    @Override
    public final void onAdLoaded(Object result) {
        switch (this.kind) {
            default:
                FullScreenAd alternateAd = (FullScreenAd) result;
                AlternateAdSlot alternateSlot = (AlternateAdSlot) this.owner;
                (alternateSlot.listener).onAdLoaded();
                FullScreenContentListener alternateCallback = alternateSlot.contentCallback;
                ((FullScreenAdImpl) alternateAd).callbackForwarder.contentCallback = alternateCallback;
                alternateSlot.adHolder.ad = alternateAd;
                AdLoadObserver alternateObserver = alternateSlot.loadObserver;
                if (alternateObserver != null) {
                    alternateObserver.onAdLoaded();
                    return;
                }
                return;
            case 0:
                FullScreenAd ad = (FullScreenAd) result;
                AdSlot slot = (AdSlot) this.owner;
                (slot.listener).onAdLoaded();
                FullScreenContentListener callback = slot.contentCallback;
                ((FullScreenAdImpl) ad).callbackForwarder.contentCallback = callback;
                slot.adHolder.ad = ad;
                AdLoadObserver observer = slot.loadObserver;
                if (observer == null) {
                    return;
                }
                observer.onAdLoaded();
                return;
        }
    }
}
