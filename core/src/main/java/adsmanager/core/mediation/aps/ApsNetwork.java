package adsmanager.core.mediation.aps;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** The mediation networks an APS bid can be served through. */
public enum ApsNetwork {
    /**
     * No string form is attached, so name() is how a network is identified.
     */
    MAX,
    ADMOB,
    GOOGLE_AD_MANAGER,
    CUSTOM_MEDIATION;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
