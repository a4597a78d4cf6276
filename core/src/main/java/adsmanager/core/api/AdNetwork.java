/*
 * Names the ad networks and demand sources the SDK can report, each with a display string from
 * getRawValue. fromString, on both the enum and its Companion, lowercases the input and matches it
 * against a fixed set of aliases. Anything else returns UNKNOWN. The raw values are not the lookup
 * keys: several constants accept extra aliases, and matching is exact after lowercasing, with no
 * trimming.
 */
package adsmanager.core.api;

import java.util.Locale;

import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;

/**
 * Ad mediation/demand source taxonomy.
 * Carries only identity (raw value).
 */
public enum AdNetwork {
    AD_COLONY("AdColony"),
    ADMOB("Google AdMob"),
    AL_MEDIATION("Al Mediation"),
    APP_LOVIN("AppLovin"),
    APPLOVIN_EXCHANGE("APPLOVIN_EXCHANGE"),
    APS("APS"),
    BID_MACHINE("BidMachine"),
    BIGO_ADS("BigoAds"),
    CHART_BOOST("ChartBoost"),
    DIRECT_DEALS("DirectDeals"),
    DT_EXCHANGE("DT Exchange"),
    FACEBOOK("Facebook"),
    FYBER("Fyber"),
    HYPR_MX("HyprMX"),
    IN_MOBI("InMobi"),
    IN_MOBI_NATIVE("INMOBI_NATIVE_BIDDING"),
    IRON_SOURCE("ironSource"),
    LIFTOFF("Liftoff Monetize"),
    MINTEGRAL("Mintegral"),
    MOBILE_FUX("MobileFux"),
    MOLOCO("Moloco"),
    OGURY("Ogury"),
    PANGLE("Pangle"),
    BRIRARIX("Brirarix"),
    SMAAO("Smaao"),
    SUPER_AWESOME("SuperAwesome"),
    TAP_JOY("TapJoy"),
    TENCENT("Tencent"),
    UN("Un"),
    UNITY_ADS("Unity Ads"),
    VERVE("Verve"),
    VUNGLE("Vungle"),
    YANDEX("Yandex"),
    UNKNOWN("Unknown");

    /**
     * A display string kept as written, in mixed formats such as "Google AdMob" and
     * "INMOBI_NATIVE_BIDDING"; fromString does not read it.
     */
    private final String rawValue;

    AdNetwork(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }

    /**
     * Case-insensitive lookup. Normalizes via Locale.ROOT lowercasing.
     * UNKNOWN is returned for unrecognized names.
     */
    /** Lets Kotlin callers write AdNetwork.fromString, as with a companion object. */
    public static AdNetwork fromString(String rawName) { return Companion.fromString(rawName); }

    public static final class Companion {
        private Companion() {}

        /**
         * This constructor only serves to build the static Companion field below; the marker is
         * ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public AdNetwork fromString(String rawName) {
            // Locale.ROOT keeps the lowering independent of the device locale. Under a Turkish
            // locale, for example, "INMOBI" would lower to a dotless i and miss the "inmobi" case.
            // A null name throws NullPointerException here.
            String key = rawName.toLowerCase(Locale.ROOT);
            switch (key) {
                // Several aliases map to one constant; e.g. "Google Ad Manager" lowers to "google
                // ad manager" and returns ADMOB.
                case "admob":
                case "google admob":
                case "google admob native":
                case "google ad manager":
                    return ADMOB;

                case "applovin":
                    return APP_LOVIN;

                // Meta names map to FACEBOOK too: "Meta Audience Network" lowers to a listed
                // alias.
                case "facebook":
                case "meta":
                case "meta audience network":
                    return FACEBOOK;

                case "ironsource":
                case "ironsourceads":
                    return IRON_SOURCE;

                case "tapjoy":
                    return TAP_JOY;

                case "unity ads":
                case "unityads":
                    return UNITY_ADS;

                case "mintegral":
                    return MINTEGRAL;

                case "mobilefux":
                    return MOBILE_FUX;

                case "vungle":
                    return VUNGLE;

                case "inmobi":
                    return IN_MOBI;

                case "verve":
                    return VERVE;

                case "applovin_exchange":
                    return APPLOVIN_EXCHANGE;

                case "inmobi_native_bidding":
                    return IN_MOBI_NATIVE;

                case "liftoff":
                case "liftoff monetize":
                case "liftoff monetize native":
                    return LIFTOFF;

                case "moloco":
                    return MOLOCO;

                case "pangle":
                    return PANGLE;

                case "yandex":
                    return YANDEX;

                case "chartboost":
                    return CHART_BOOST;

                case "directdeals":
                    return DIRECT_DEALS;

                case "adcolony":
                    return AD_COLONY;

                case "hyprmx":
                    return HYPR_MX;

                case "tencent":
                    return TENCENT;

                case "fyber":
                    return FYBER;

                case "dt exchange":
                    return DT_EXCHANGE;

                case "bidmachine":
                    return BID_MACHINE;

                case "smaao":
                    return SMAAO;

                case "brirarix":
                    return BRIRARIX;

                case "superawesome":
                    return SUPER_AWESOME;

                case "ogury":
                    return OGURY;

                // "Amazon Ad Marketplace" is accepted for APS besides the raw value itself.
                case "aps":
                case "amazon ad marketplace":
                    return APS;

                case "un":
                    return UN;

                case "al_mediation":
                    return AL_MEDIATION;

                case "bigoads":
                    return BIGO_ADS;

                // No trimming happens, so " admob" with a leading space, like any unlisted name,
                // yields UNKNOWN rather than an exception.
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Created once from values(), so getEntries lists the constants in declaration order, with
     * UNKNOWN last.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }

    /**
     * As a field, this is what AdNetwork.Companion names in an expression, taking precedence over
     * the nested class of the same name.
     */
    public static final Companion Companion = new Companion(null);
}
