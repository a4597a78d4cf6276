/*
 * Passes an ad opportunity and an error to the Unity ads bridge as a two-argument callback. The
 * bridge method is chosen by a type code fixed at construction. The stored displayed-callback and
 * placement are handed to whichever bridge method runs, so invoke needs no other context.
 */
package dorsavan.ads;

import adsmanager.core.api.AdError;
import adsmanager.core.api.AdOpportunityData;

import com.beltatia.platform_unity.wildlife_ads.IAdCallbacks;
import com.beltatia.platform_unity.wildlife_ads.WildlifeAdsUnityBridge;

public final class AdDisplayCallback implements Function2 {

    public final IAdCallbacks.DisplayedCallback callback;
    public final String placement;
    public final int type;

    public AdDisplayCallback(IAdCallbacks.DisplayedCallback callback, String placementId, int type) {
        this.type = type;
        this.callback = callback;
        this.placement = placementId;
    }

    @Override
    public Object invoke(Object data, Object error) {

        // Type 0 goes to forwardDisplayed, and every other type falls through to
        // forwardDisplayResult below. Both casts accept null, but a non-null argument of any other
        // class throws ClassCastException.
        switch(type){
            case 0: return WildlifeAdsUnityBridge.forwardDisplayed(
                    this.callback,
                    this.placement,
                    (AdOpportunityData) data,
                    (AdError) error
            );
        }
        return WildlifeAdsUnityBridge.forwardDisplayResult(
                    this.callback,
                    this.placement,
                    (AdOpportunityData) data,
                    (AdError) error
        );
    }
}
