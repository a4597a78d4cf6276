package adsmanager.core.mediation.aps;

import adsmanager.core.configuration.ApsConfig;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The optional integration point for Amazon Publisher Services header bidding.
 *
 * <p>The implementation ships in a separately bundled module and is located by {@link ApsSupport}.
 */
public interface IApsBidLoader {
    /**
     * Receives the full APS configuration, including the app key and slot UUIDs.
     */
    void initialize(Context context, ApsConfig apsConfig);

    /**
     * The result is delivered through callback, not returned.
     */
    void loadBid(ApsBidRequest apsBidRequest, Function1<? super ApsBid, Unit> callback);
}
