/*
 * Sources an account switch can come from, each with the name it is recorded under.
 */
package com.beltatia.platform.services.authentication;

import com.beltatia.platform.api.PlatformBindingApi;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

@PlatformBindingApi
public enum AccountSwitchSource {

    LOCAL("Local"),

    ACCOUNT_RECOVERY("AccountRecovery");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * For example ACCOUNT_RECOVERY gives "AccountRecovery", which differs from name().
     */
    private final String recordedName;

    AccountSwitchSource(String recordedName) { this.recordedName = recordedName; }

    public static EnumEntries getEntries() { return $ENTRIES; }

    public final String getRecordedName() { return recordedName; }
}
