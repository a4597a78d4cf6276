/*
 * Converts PlayerAccountData to and from a flat JSON object of nine string properties. write emits
 * all nine in a fixed order, and read accepts them in any order. PlayerAccountTypeAdapter
 * delegates its nested accountData property here and reuses orEmpty.
 */
package com.beltatia.platform.services.authentication;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads and writes the accountData object of an account file. Unknown properties are skipped;
 * missing ones keep PlayerAccountData's defaults.
 */
final class PlayerAccountDataTypeAdapter extends TypeAdapter<PlayerAccountData> {
    @Override
    public void write(JsonWriter out, PlayerAccountData data) throws IOException {
        // A null data object is written as a JSON null, not as an empty object.
        if (data == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("fiu").value(data.getFiu());
        out.name("bundleId").value(data.getBundleId());
        out.name("platform").value(data.getPlatform());
        out.name("buildNumber").value(data.getBuildNumber());
        out.name("deviceType").value(data.getDeviceType());
        out.name("clientVersion").value(data.getClientVersion());
        out.name("language").value(data.getLanguage());
        out.name("osVersion").value(data.getOsVersion());
        out.name("region").value(data.getRegion());
        out.endObject();
    }

    @Override
    public PlayerAccountData read(JsonReader in) throws IOException {
        // The seven required fields start as empty strings and are never left null, even when the
        // JSON holds an explicit null.
        String fiu = "", bundleId = "", platform = "", buildNumber = "", deviceType = "", clientVersion = "", osVersion = "";
        // Language and region are the only fields that stay null when they are missing or null in
        // the JSON.
        String language = null, region = null;
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // The value is read before the name is checked, so the reader also moves past the
            // values of unknown properties.
            String value = AccountJsonAdaptersKt.readOptionalString(in);
            switch (name) {
                case "fiu": fiu = orEmpty(value); break;
                case "bundleId": bundleId = orEmpty(value); break;
                case "platform": platform = orEmpty(value); break;
                case "buildNumber": buildNumber = orEmpty(value); break;
                case "deviceType": deviceType = orEmpty(value); break;
                case "clientVersion": clientVersion = orEmpty(value); break;
                case "osVersion": osVersion = orEmpty(value); break;
                case "language": language = value; break;
                case "region": region = value; break;
                default: break;
            }
        }
        in.endObject();
        // The constructor takes language before osVersion, unlike the order in write, so this
        // argument order must follow the constructor and not the JSON order.
        return new PlayerAccountData(fiu, bundleId, platform, buildNumber, deviceType, clientVersion, language, osVersion, region);
    }

    /**
     * This turns null into an empty string so that required account fields always hold text.
     */
    static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
