/*
 * Forwards a two-argument call to one of two static parameter setters on a MaxInterstitialAdapter.
 * The kind fixed at construction picks the setter.
 */
package dorsavan.ads;

import adsmanager.core.mediation.max.MaxInterstitialAdapter;

public final class AdapterInvoker implements Function2 {
    public final MaxInterstitialAdapter adapter;
    public final int kind;

    public AdapterInvoker(MaxInterstitialAdapter interstitialAdapter, int i) {
        this.kind = i;
        this.adapter = interstitialAdapter;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String str;
        // Kind 0 casts both arguments to String and calls setExtraParameter. Every other kind
        // casts only the first to String and passes the second untyped to setLocalExtraParameter.
        // A non-String argument where a String is expected fails with ClassCastException.
        switch (this.kind) {
            case 0:
                str = (String) obj;
                return MaxInterstitialAdapter.setExtraParameter(this.adapter, str, (String) obj2);
            default:
                return MaxInterstitialAdapter.setLocalExtraParameter(this.adapter, (String) obj, obj2);
        }
    }
}
