package adsmanager.core.mediation.forceclose;

import kotlin.jvm.functions.Function0;

/** The tappable force-close control drawn above an on-screen interstitial. Platform-abstracted. */
public interface ForceCloseOverlay {
    /**
     * onClick may be invoked more than once; ForceCloseController deduplicates taps.
     */
    void attach(Function0 onClick);

    /**
     * Called after a tap and from cancel, including when attach never added anything.
     */
    void detach();
}
