/*
 * One function class whose kind, fixed at construction, selects one of four behaviours over three
 * stored objects. Kind 0 builds an AdRequestInfo from the AdConfig argument plus stored context
 * and settings. Kinds 1, 2 and any other value pause an AdWebView and then load a banner,
 * interstitial or rewarded ad respectively. The stored objects must have the types each kind casts
 * them to.
 */
package dorsavan.ads;

import android.content.Context;

public final class PipelineFunction implements AdFunction {
    /**
     * Holds the Context for kind 0 and the AdWebView for every other kind.
     */
    public final Object first;
    /**
     * Holds the ClientSettings for kind 0, and otherwise the AdConfig whose flag decides whether
     * to flush.
     */
    public final Object second;
    public final int kind;
    /**
     * Holds the AdSettings for kind 0 and the loader to run for every other kind.
     */
    public final Object third;

    public PipelineFunction(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.kind;
        Object obj2 = this.second;
        Object obj3 = this.first;
        switch (i) {
            case 0:
                AdConfig adConfig = (AdConfig) obj;
                AdRequestInfo adRequestInfo = new AdRequestInfo((Context) obj3);
                adRequestInfo.identifier = adConfig.identifier;
                adRequestInfo.payload = adConfig.payload.toString();
                adRequestInfo.clientValue = ((ClientSettings) obj2).value;
                adRequestInfo.settingsValue = ((AdSettings) this.third).value;
                return adRequestInfo;
            case 1:
                AdWebView adWebView = (AdWebView) obj3;
                // Flushing happens before prepareForPause and onPause, and only when the config
                // asks for it; the loader's result is returned after the view is paused.
                if (((AdConfig) obj2).flushBeforePause) {
                    adWebView.flush();
                }
                BannerAdLoader bannerAdLoader = (BannerAdLoader) this.third;
                adWebView.prepareForPause();
                adWebView.onPause();
                return bannerAdLoader.load();
            case 2:
                AdWebView adWebView2 = (AdWebView) obj3;
                if (((AdConfig) obj2).flushBeforePause) {
                    adWebView2.flush();
                }
                InterstitialAdLoader interstitialAdLoader = (InterstitialAdLoader) this.third;
                adWebView2.prepareForPause();
                adWebView2.onPause();
                return interstitialAdLoader.load();
            default:
                AdWebView adWebView3 = (AdWebView) obj3;
                if (((AdConfig) obj2).flushBeforePause) {
                    adWebView3.flush();
                }
                RewardedAdLoader rewardedAdLoader = (RewardedAdLoader) this.third;
                adWebView3.prepareForPause();
                adWebView3.onPause();
                return rewardedAdLoader.load();
        }
    }
}
