// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, an AAR): the bidding service is not rebuilt.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);

    void onFailure(AdError error);
}
