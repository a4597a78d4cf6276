/*
 * Converts PlayerAccount to and from its stored JSON object. write emits the string fields,
 * converts the four dates to text with AccountDateFormat and hands the nested accountData object
 * to PlayerAccountDataTypeAdapter. read accepts the properties in any order and falls back to
 * empty strings, the UNSET date and a default PlayerAccountData for anything missing.
 */
package com.beltatia.platform.services.authentication;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Reads and writes an account file: the account fields, its dates as AccountDateFormat text, and
 * the nested accountData object. Unknown properties are skipped; missing ones keep the defaults.
 */
final class PlayerAccountTypeAdapter extends TypeAdapter<PlayerAccount> {
    /**
     * A single data adapter is created with this adapter and reused for every nested accountData
     * read and write.
     */
    private final PlayerAccountDataTypeAdapter dataAdapter = new PlayerAccountDataTypeAdapter();

    @Override
    public void write(JsonWriter out, PlayerAccount account) throws IOException {
        // A null account is written as a JSON null.
        if (account == null) {
            out.nullValue();
            return;
        }
        AccountDateFormat dates = AccountDateFormat.INSTANCE;
        out.beginObject();
        out.name("id").value(account.getId());
        out.name("tenantId").value(account.getTenantId());
        out.name("securityToken").value(account.getSecurityToken());
        out.name("createdAt").value(dates.string(account.getCreatedAt()));
        out.name("updatedAt").value(dates.string(account.getUpdatedAt()));
        out.name("lastLogin").value(dates.string(account.getLastLogin()));
        out.name("bannedUntil").value(dates.string(account.getBannedUntil()));
        out.name("banReason").value(account.getBanReason());
        // The property name must be written before the nested adapter writes its object or null as
        // the value.
        out.name("accountData");
        dataAdapter.write(out, account.getAccountData());
        out.endObject();
    }

    @Override
    public PlayerAccount read(JsonReader in) throws IOException {
        AccountDateFormat dates = AccountDateFormat.INSTANCE;
        String id = "", tenantId = "", securityToken = "", banReason = "";
        // UNSET is the shared fallback for every date that is missing or cannot be converted back.
        Date unset = dates.getUNSET();
        Date createdAt = unset, updatedAt = unset, lastLogin = unset, bannedUntil = unset;
        // The default data object is kept when accountData is absent or is not a JSON object.
        PlayerAccountData data = new PlayerAccountData();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // Only an object value is delegated to the data adapter; any other accountData value
            // is consumed below and then ignored by the default branch.
            if (name.equals("accountData") && in.peek() == JsonToken.BEGIN_OBJECT) {
                data = dataAdapter.read(in);
                continue;
            }
            String value = AccountJsonAdaptersKt.readOptionalString(in);
            switch (name) {
                case "id": id = PlayerAccountDataTypeAdapter.orEmpty(value); break;
                case "tenantId": tenantId = PlayerAccountDataTypeAdapter.orEmpty(value); break;
                case "securityToken": securityToken = PlayerAccountDataTypeAdapter.orEmpty(value); break;
                case "banReason": banReason = PlayerAccountDataTypeAdapter.orEmpty(value); break;
                case "createdAt": createdAt = dateOr(value, unset); break;
                case "updatedAt": updatedAt = dateOr(value, unset); break;
                case "lastLogin": lastLogin = dateOr(value, unset); break;
                case "bannedUntil": bannedUntil = dateOr(value, unset); break;
                default: break;
            }
        }
        in.endObject();
        // The constructor takes tenantId before id and the dates in the order bannedUntil,
        // lastLogin, createdAt, updatedAt, so the arguments follow that order and not the order of
        // the JSON.
        return new PlayerAccount(tenantId, id, securityToken, bannedUntil, banReason, lastLogin, createdAt, updatedAt, data);
    }

    private static Date dateOr(String value, Date fallback) {
        // When there is no text, or AccountDateFormat.date returns null for it, the fallback date
        // is used.
        Date date = value == null ? null : AccountDateFormat.INSTANCE.date(value);
        return date == null ? fallback : date;
    }
}
