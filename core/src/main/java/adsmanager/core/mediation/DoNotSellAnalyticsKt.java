/*
 * Turns the privacy config's do-not-sell flag into a one-entry map of analytics parameters under
 * the key do_not_sell.
 */
package adsmanager.core.mediation;

import adsmanager.core.configuration.PrivacyConfig;

import java.util.Collections;
import java.util.Map;

public final class DoNotSellAnalyticsKt {
    public static final Map<String, String> doNotSellAnalyticsParams(PrivacyConfig privacyConfig) {
        privacyConfig.getClass();
        Boolean doNotSell = privacyConfig.getDoNotSell();
        String value = "unset";
        // A null flag leaves "unset"; otherwise String.valueOf gives "true" or "false". The map is
        // a fixed singleton map.
        if (doNotSell != null && (value = String.valueOf(doNotSell.booleanValue())) == null) {
            value = "unset";
        }
        Map params = Collections.singletonMap("do_not_sell", value);
        params.getClass();
        return params;
    }
}
