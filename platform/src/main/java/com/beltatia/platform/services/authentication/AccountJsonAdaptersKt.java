package com.beltatia.platform.services.authentication;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

/* JSON property names and helpers shared by the account type adapters. */
public final class AccountJsonAdaptersKt {
    /**
     * JSON property names for the account fields, including the nested accountData object.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_TENANT_ID = "tenantId";
    private static final String KEY_BUNDLE_ID = "bundleId";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_CLIENT_VERSION = "clientVersion";
    private static final String KEY_BUILD_NUMBER = "buildNumber";
    private static final String KEY_DEVICE_TYPE = "deviceType";
    private static final String KEY_OS_VERSION = "osVersion";
    private static final String KEY_CREATED_AT = "createdAt";
    private static final String KEY_UPDATED_AT = "updatedAt";
    private static final String KEY_LAST_LOGIN = "lastLogin";
    private static final String KEY_BANNED_UNTIL = "bannedUntil";
    private static final String KEY_BAN_REASON = "banReason";
    private static final String KEY_FIU = "fiu";
    private static final String KEY_ACCOUNT_DATA = "accountData";
    private static final String KEY_SECURITY_TOKEN = "securityToken";
    private static final String KEY_REGION = "region";
    private static final String KEY_LANGUAGE = "language";

    /* Reads the next value as a string when it is a string token; any other value is skipped and reads as null. */
    static final String readOptionalString(JsonReader reader) throws java.io.IOException {
        // peek does not consume the value, so both branches must consume it. That way the caller's
        // next read starts at the following token.
        if (reader.peek() != JsonToken.STRING) {
            // Without this skip, the unread value would be taken as the next property.
            reader.skipValue();
            return null;
        }

        return reader.nextString();
    }
}
