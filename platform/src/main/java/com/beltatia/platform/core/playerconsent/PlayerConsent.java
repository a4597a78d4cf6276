/*
 * Reads a consent integer from the private "TFGGdprHelper" preferences file and keeps the most
 * recently constructed instance in a static field for global access. The constructor must run
 * before getInstance or Companion.getInstance, which otherwise return null. ConsentStatus pairs
 * each status with the integer stored under the consent key, and its Companion converts an integer
 * back into a status.
 */
package com.beltatia.platform.core.playerconsent;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;

public final class PlayerConsent {
    private final SharedPreferences sharedPreferences;
    private final Context context;
    private static final String SHARED_PREFERENCES_TAG = "TFGGdprHelper";
    private static final String SHARED_PREFERENCES_PLAYER_CONSENT_KEY = "TFG_GDPR_CONSENT_VALUE";
    private static PlayerConsent instance;

    public PlayerConsent(Context context) {
        this.context = context;
        SharedPreferences ePrefs =
                context.getSharedPreferences(SHARED_PREFERENCES_TAG, Context.MODE_PRIVATE);
        this.sharedPreferences = ePrefs;
        // Each construction overwrites the shared instance, so both getInstance methods return the
        // last one built.
        instance = this;
    }

    public int getLegacyConsent() {
        // Falls back to Unknown's value, 0, when the key was never stored.
        return sharedPreferences.getInt(
                SHARED_PREFERENCES_PLAYER_CONSENT_KEY, ConsentStatus.Unknown.getValue());
    }

    public static final PlayerConsent getInstance() {
        return instance;
    }

    public enum ConsentStatus {
        Unknown(0),
        NotApplicable(1),
        Granted(2),
        NotGranted(3);

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

        private final int value;

        ConsentStatus(int value) {
            this.value = value;
        }

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }

        public final int getValue() {
            return this.value;
        }

        public static final Companion Companion = new Companion(null);

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Indexes values() directly, which works because each status value equals its
             * declaration position (Granted is 2 at index 2); a value outside 0 to 3 throws
             * ArrayIndexOutOfBoundsException rather than returning Unknown.
             */
            public final ConsentStatus valueOf(int value) {
                return values()[value];
            }
        }
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final PlayerConsent getInstance() {
            return PlayerConsent.instance;
        }
    }
}
