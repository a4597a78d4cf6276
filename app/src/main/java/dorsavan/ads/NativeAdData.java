/*
 * Mutable holder of a native ad's assets and flags, with no logic. Unset fields stay null, and
 * both flags default to false.
 */
package dorsavan.ads;

import android.os.Bundle;

import java.util.List;

public final class NativeAdData {

    public String headline;
    public List images;
    public String body;
    public NativeAdImage icon;
    public String callToAction;
    public String advertiser;
    public Double starRating;
    public String store;
    public String price;
    public AdVideoController videoController;
    public Bundle mediaExtras;
    public boolean overrideClickHandling;
    public boolean hasVideo;
    public Object extras;
}
