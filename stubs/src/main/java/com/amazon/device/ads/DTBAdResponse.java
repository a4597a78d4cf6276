// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, an AAR): the bidding service is not rebuilt.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DTBAdResponse {
    private final String pricePoint;

    DTBAdResponse(DTBAdSize size, String pricePoint) {
        this.pricePoint = pricePoint;
    }

    public String getPricePoints(DTBAdSize size) {
        return pricePoint;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        return Collections.singletonMap("amznslots", Collections.singletonList(pricePoint));
    }

    public String getAmznSlots() {
        return pricePoint;
    }
}
