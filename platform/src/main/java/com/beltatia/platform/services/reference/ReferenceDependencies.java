/*
 * Holds what a named reference service works with: a key-value store, a JSON file store, and date
 * and id providers, all exposed through getters. The Context constructor builds both stores itself
 * and leaves the date and id providers to the mask constructor's defaults.
 */
package com.beltatia.platform.services.reference;

import com.google.gson.Gson;
import android.content.Context;

import com.beltatia.platform.api.PlatformService;
import com.beltatia.platform.utilities.dateprovider.DateProvider;
import com.beltatia.platform.utilities.dateprovider.SystemDateProvider;
import com.beltatia.platform.utilities.filestorage.FileStorage;
import com.beltatia.platform.utilities.filestorage.JsonFileStorage;
import com.beltatia.platform.utilities.idprovider.GuidIdProvider;
import com.beltatia.platform.utilities.idprovider.IdProvider;
import com.beltatia.platform.utilities.keyvaluestorage.KeyValueStorage;
import com.beltatia.platform.utilities.keyvaluestorage.SharedPreferencesStorage;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ReferenceDependencies {
    @Deprecated
    public static final String PREFERENCES_NAME = "reference";
    private static final Companion Companion = new Companion(null);
    private final DateProvider dateProvider;
    private final FileStorage fileStore;
    private final IdProvider idProvider;
    private final String name;
    private final KeyValueStorage store;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public ReferenceDependencies(String name, KeyValueStorage keyValueStorage, FileStorage fileStorage, DateProvider dateProvider, IdProvider idProvider) {
        this.name = name;
        this.store = keyValueStorage;
        this.fileStore = fileStorage;
        this.dateProvider = dateProvider;
        this.idProvider = idProvider;
    }

    // Uses default providers for the parameters flagged in the mask
    public ReferenceDependencies(String name, KeyValueStorage keyValueStorage, FileStorage fileStorage, DateProvider dateProvider, IdProvider idProvider, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Only bits 8 and 16 are read. Bit 8 replaces the date provider with SystemDateProvider
        // and bit 16 replaces the id provider with GuidIdProvider; the other arguments pass
        // through unchanged.
        this(name, keyValueStorage, fileStorage, (i & 8) != 0 ? new SystemDateProvider() : dateProvider, (i & 16) != 0 ? new GuidIdProvider() : idProvider);
    }

    public final DateProvider getDateProvider() {
        return this.dateProvider;
    }

    public final FileStorage getFileStore() {
        return this.fileStore;
    }

    public final IdProvider getIdProvider() {
        return this.idProvider;
    }

    public final String getName() {
        return this.name;
    }

    public final KeyValueStorage getStore() {
        return this.store;
    }

    /**
     * Every instance shares the one preferences file named reference, while the name selects the
     * JSON file storage. The mask 24 is 8 + 16, so the null date and id providers become the
     * system date and GUID defaults.
     */
    public ReferenceDependencies(Context context, String name) {
        // The application context opens the preferences, while JsonFileStorage receives the
        // caller's context as given.
        this(name, new SharedPreferencesStorage(Objects.requireNonNull(context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE))),
                new JsonFileStorage(context, PlatformService.REFERENCE, name, new Gson(), null),
                null, null, 24, null);
    }
}
