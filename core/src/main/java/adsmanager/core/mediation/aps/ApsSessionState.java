/*
 * Enumerates why the APS participant did or did not become active for a session. Each state
 * carries a lowercase string, and sessionAnalyticsParams in ApsSessionStateKt reports that string
 * under the key aps_state.
 */
package adsmanager.core.mediation.aps;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Why the APS participant did or didn't become active for this session. */
public enum ApsSessionState {
    INITIALIZED("initialized"),
    MODULE_MISSING("module_missing"),
    BINDING_MISSING("binding_missing"),
    DISABLED("disabled"),
    CONSENT_DENIED("consent_denied"),
    INIT_FAILED("init_failed");

    /**
     * Created once, so getEntries hands back the same list every time.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    ApsSessionState(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
