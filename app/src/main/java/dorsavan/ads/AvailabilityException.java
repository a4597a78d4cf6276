/*
 * Exception holding a ResultMap of per-API ConnectionResults; its message is built on demand from
 * that map as one "name: result" part per key, joined with "; ", behind a prefix chosen from all
 * the results together.
 */
package dorsavan.ads;

import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public final class AvailabilityException extends Exception {
    public final ResultMap results;

    public AvailabilityException(ResultMap resultMap) {
        this.results = resultMap;
    }

    @Override
    public final String getMessage() {
        ArrayList<String> parts = new ArrayList<>();
        boolean allUnknown = true;
        ResultMap map = this.results;
        KeyIterator keys = (KeyIterator) ((KeyCollection) map.keySet()).iterator();
        while (keys.hasNext()) {
            ApiKey apiKey = (ApiKey) keys.next();
            ConnectionResult connectionResult = (ConnectionResult) map.getOrDefault(apiKey, null);
            GamesErrors.checkNotNull(connectionResult);
            // Stays true only while h() returns false for every result, which selects the "None
            // of…" prefix; an empty map also keeps it true and yields that prefix with nothing
            // after it.
            allUnknown &= !connectionResult.h();
            parts.add((String) apiKey.api.name + ": " + String.valueOf(connectionResult));
        }
        StringBuilder sb = new StringBuilder();
        if (allUnknown) {
            sb.append("None of the queried APIs are available. ");
        } else {
            sb.append("Some of the queried APIs are unavailable. ");
        }
        sb.append(TextUtils.join("; ", parts));
        return sb.toString();
    }
}
