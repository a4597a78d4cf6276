/*
 * Lists the supported ad networks, each with an Int code, plus INVALID and DUMMY, and maps every
 * constant to a lowercase tracking name through toString.
 */
package com.brirarix.libs.ads.core.domain.configuration

import androidx.annotation.Keep

@Keep
enum class AdsProvider(provider: Int) {
    INVALID(0),
    ADCOLONY(1),
    ADMOB(2),
    ADSPOT(3),
    AMAZON(4),
    APPLOVIN(5),
    APPLOVIN_MEDIATION(6),
    CHARTBOOST(7),
    FACEBOOK(8),
    FYBER(9),
    INMOBI(10),
    IRONSOURCE(11),
    MINTEGRAL(12),
    MOPUB(13),
    MYTARGET(15),
    SMAATO(16),
    TAPJOY(17),
    TIKTOK(18),
    UNITYADS(19),
    VUNGLE(20),
    MAIO(21),
    DUMMY(1000);

    /**
     * The when has no else branch, so a new constant fails to compile until it gets a name here;
     * names drop underscores, e.g. APPLOVIN_MEDIATION becomes applovinmediation.
     */
    override fun toString(): String {
        return when(this) {
            INVALID -> "invalid"
            ADCOLONY -> "adcolony"
            ADMOB -> "admob"
            ADSPOT -> "adspot"
            AMAZON -> "amazon"
            APPLOVIN -> "applovin"
            APPLOVIN_MEDIATION -> "applovinmediation"
            CHARTBOOST -> "chartboost"
            FACEBOOK -> "facebook"
            FYBER -> "fyber"
            INMOBI -> "inmobi"
            IRONSOURCE -> "ironsource"
            MAIO -> "maio"
            MINTEGRAL -> "mintegral"
            MOPUB -> "mopub"
            MYTARGET -> "mytarget"
            SMAATO -> "smaato"
            TAPJOY -> "tapjoy"
            DUMMY -> "dummy"
            TIKTOK -> "tiktok"
            UNITYADS -> "unityads"
            VUNGLE -> "vungle"
        }
    }
}
