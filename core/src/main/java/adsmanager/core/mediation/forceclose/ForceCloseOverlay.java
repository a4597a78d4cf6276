package adsmanager.core.mediation.forceclose;

import dorsavan.ads.IntProvider;

/** The tappable force-close control drawn above an on-screen interstitial. Platform-abstracted. */
public interface ForceCloseOverlay {
    /**
     * onClick may be invoked more than once; ForceCloseController deduplicates taps.
     */
    void attach(IntProvider onClick);

    /**
     * Called after a tap and from cancel, including when attach never added anything.
     */
    void detach();
}
