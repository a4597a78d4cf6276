/*
 * Builds one Gson, once at class load, with hand-written adapters for PlayerAccount and
 * PlayerAccountData, and makes JSON file stores for authentication data that serialize through it.
 * Each store is keyed by a tenant key. The second overload derives that key from a client id and
 * environment, then delegates to the first.
 */
package com.beltatia.platform.services.authentication;

import android.content.Context;

import com.google.gson.internal.bind.TypeAdapters;
import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.PlatformEnvironment;
import com.beltatia.platform.api.PlatformService;
import com.beltatia.platform.services.identification.IdentificationImpl;
import com.beltatia.platform.utilities.filestorage.FileStorage;
import com.beltatia.platform.utilities.filestorage.JsonFileStorage;

import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

@PlatformBindingApi
public final class AuthenticationStorage {
    private AuthenticationStorage() { }

    public static final AuthenticationStorage INSTANCE = new AuthenticationStorage();

    private static final Gson accountGson;
    static {
        final GsonBuilder authenticationGsonBuilder = new GsonBuilder();

        final PlayerAccountTypeAdapter accountAdapter = new PlayerAccountTypeAdapter();
        // newFactory matches only the exact PlayerAccount type, so a subclass would not use this
        // adapter.
        final TypeAdapterFactory accountFactory = TypeAdapters.newFactory(TypeToken.get(PlayerAccount.class), accountAdapter);
        // factories is the same builder under a second name, so registering through it changes
        // accountGson.
        final GsonBuilder factories = authenticationGsonBuilder;
        factories.registerTypeAdapterFactory(accountFactory);
        final PlayerAccountDataTypeAdapter accountDataAdapter = new PlayerAccountDataTypeAdapter();
        factories.registerTypeAdapterFactory(TypeAdapters.newFactory(TypeToken.get(PlayerAccountData.class), accountDataAdapter));

        // Created after both registrations, and shared by every store made here.
        accountGson = authenticationGsonBuilder.create();
    }

    /* The JSON mapper account files are serialized and deserialized with. */
    public final Gson getAccountGson() { return accountGson; }

    public final FileStorage makeAccountStore(Context context, String tenantKey) {
        // A null root directory leaves the files under the app files directory.
        return new JsonFileStorage(context, PlatformService.AUTHENTICATION, tenantKey, accountGson, null);
    }

    public final FileStorage makeAccountStore(Context context, String clientId, PlatformEnvironment environment) {
        // The tenant key comes from the identification implementation, so the same client id and
        // environment map to the same store.
        return makeAccountStore(context, IdentificationImpl.Companion.tenantKey$platform_release(clientId, environment));
    }
}
