// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, an AAR): the bidding service is not rebuilt.
// One bid request: answered on a background thread with a price point for the slot, or with an
// error when no app key is registered or no size was set.
package com.amazon.device.ads;

public final class DTBAdRequest {
    private DTBAdSize size;

    public void setSizes(DTBAdSize... sizes) {
        size = sizes.length == 0 ? null : sizes[0];
    }

    public void loadAd(DTBAdCallback callback) {
        DTBAdSize requested = size;
        new Thread(() -> {
            if (!AdRegistration.isInitialized()) {
                callback.onFailure(new AdError(AdError.ErrorCode.INTERNAL_ERROR, "APS is not initialized"));
            } else if (requested == null || requested.getSlotUUID() == null || requested.getSlotUUID().isEmpty()) {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No slot requested"));
            } else {
                String pricePoint = "amzn_" + (requested instanceof DTBAdSize.DTBVideo ? "v" : "b") + "_"
                        + requested.getWidth() + "x" + requested.getHeight();
                callback.onSuccess(new DTBAdResponse(requested, pricePoint));
            }
        }, "aps-stand-in-bid").start();
    }
}
