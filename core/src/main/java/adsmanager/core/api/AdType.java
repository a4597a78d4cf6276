/*
 * Enumerates the three ad formats, each with a numeric raw value and a wire string, and converts
 * both forms back. The Companion parses wire strings and raw numbers leniently, falling back to
 * INTERSTITIAL, and lists all wire strings. kotlinx serialization writes the type through
 * AdTypeSerializer as its wire string.
 */
package adsmanager.core.api;


import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import kotlin.collections.CollectionsKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

/**
 * Ties the enum to AdTypeSerializer, so serialized data uses strings such as "rewardedVideo"
 * rather than constant names or numbers.
 */
@Serializable(with = AdTypeSerializer.class)
public enum AdType {
    INTERSTITIAL(0),
    REWARDED(1),
    BANNER(2);

    private final int rawValue;

    AdType(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /** Wire-format string of this type. */
    public String getStringValue() {
        switch (this) {
            case INTERSTITIAL:
                return "interstitial";
            case REWARDED:
                // The only case whose wire string differs from its lowercase constant name.
                return "rewardedVideo";
            case BANNER:
                return "banner";
            default:
                // Reached only if a constant is added without a case here.
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    private static final EnumEntries<AdType> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<AdType> getEntries() {
        return entries;
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /** Wire-format string values of every case. */
        public List<String> getAllStringValues() {
            Iterable<AdType> allEntries = AdType.getEntries();
            // Presizes the list to the entry count, 3, and yields [interstitial, rewardedVideo,
            // banner] in declaration order.
            ArrayList<String> values = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(allEntries, 10));
            for (AdType type : allEntries) {
                values.add(type.getStringValue());
            }
            return values;
        }

        /** Safe wire-format accessor with `interstitial` fallback. */
        public AdType withValue(String value) {
            // Lowercasing lets "rewardedVideo", as written by getStringValue, come back as
            // "rewardedvideo" and map to REWARDED; "Rewarded" works too. Any other text, including
            // an empty string, yields INTERSTITIAL.
            String key = value.toLowerCase(Locale.ROOT);
            switch (key) {
                case "banner":
                    return BANNER;
                case "rewarded":
                    return REWARDED;
                case "interstitial":
                    return INTERSTITIAL;
                case "rewardedvideo":
                    return REWARDED;
                default:
                    return INTERSTITIAL;
            }
        }

        /** Safe numeric raw-value accessor with interstitial fallback. */
        public AdType fromRawValue(int rawValue) {
            for (AdType entry : AdType.getEntries()) {
                if (entry.getRawValue() == rawValue) {
                    return entry;
                }
            }
            // Unknown numbers such as 5 or -1 fall back to INTERSTITIAL instead of throwing.
            return INTERSTITIAL;
        }

        public KSerializer serializer() {
            return AdTypeSerializer.INSTANCE;
        }
    }
}
