/*
 * Parses one JSON object into a name, a value, a path type and an ordered list of PathComponent
 * entries. name is required: getString throws JSONException when it is absent. value falls back to
 * optString's default, and path_type falls back to absolute.
 */
package dorsavan.ads;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonPathConfig {
    public final String name;
    public final ArrayList path;
    public final String pathType;
    public final String value;

    public JsonPathConfig(JSONObject jSONObject) throws JSONException {
        String string = jSONObject.getString("name");
        Objects.requireNonNull(string);
        this.name = string;
        String optString = jSONObject.optString("value");
        Objects.requireNonNull(optString);
        this.value = optString;
        String optString2 = jSONObject.optString("path_type", "absolute");
        Objects.requireNonNull(optString2);
        this.pathType = optString2;
        ArrayList arrayList = new ArrayList();
        JSONArray optJSONArray = jSONObject.optJSONArray("path");
        // When path is missing or not an array, the list stays empty; a zero-length array is
        // skipped by the length check.
        if (optJSONArray != null) {
            int length = optJSONArray.length();
            if (length > 0) {
                int i = 0;
                // Visits indexes 0 to length-1 in order. getJSONObject throws if any element is
                // not an object, so one bad entry fails the whole parse.
                while (true) {
                    int i2 = i + 1;
                    arrayList.add(new PathComponent((JSONObject) Objects.requireNonNull(optJSONArray.getJSONObject(i))));
                    if (i2 >= length) {
                        break;
                    }
                    i = i2;
                }
            }
        }
        this.path = arrayList;
    }
}
