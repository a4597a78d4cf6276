package dorsavan.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.eldatec.libs.core.DeviceInfoRetriever;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The install facts of the legacy analytics, kept in the default preferences (where the platform's
 * PlatformIdentification also reads "fiu" and "activation_date"): load writes them on the first
 * run and copies them, as strings, into infoMap.
 */
public final class AnalyticsInfoStore {
    public static final Map<String, Object> infoMap = new ConcurrentHashMap<>();
    /** Set by loadAdvertisingId on the executor; null until then. */
    public static volatile String advertisingId;
    public static final Executor executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "TopazGoogleAdIdRetriever"));
    /** The first install ID this process created, so FIRSTRUN stays true for the whole first run. */
    private static String createdFirstInstallId;
    /** The access date of the run before this one, read once, before this run stores today's. */
    private static String previousAccessDate;

    private AnalyticsInfoStore() {
    }

    public static synchronized void load(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = format.format(new Date());
        if (prefs.getBoolean("FIRSTRUN", true)) {
            createdFirstInstallId = UUID.randomUUID().toString();
            edit.putBoolean("FIRSTRUN", false);
            edit.putBoolean("FIRSTINSTALL", true);
            edit.putString("fiu", createdFirstInstallId);
            edit.putString("activation_date", today);
        }
        // Written only when absent, so an update never overwrites the first installed version.
        if (!prefs.contains("first_install_version_name")) {
            edit.putString("first_install_version_name", DeviceInfoRetriever.getAppVersionName(context));
        }
        if (!prefs.contains("first_install_version_code")) {
            edit.putString("first_install_version_code", String.valueOf(DeviceInfoRetriever.getAppVersionCode(context)));
        }
        // The previous access date is reported; today's is stored for the next run.
        if (previousAccessDate == null) previousAccessDate = prefs.getString("last_access", today);
        edit.putString("last_access", today);
        edit.commit();

        infoMap.put("last_access", previousAccessDate);
        for (String key : new String[]{"activation_date", "fiu", "first_install_version_name", "first_install_version_code"}) {
            String value = prefs.getString(key, null);
            if (value != null) infoMap.put(key, value);
            else infoMap.remove(key);
        }
        infoMap.put("FIRSTRUN", String.valueOf(prefs.getString("fiu", "").equals(createdFirstInstallId)));
        infoMap.put("FIRSTINSTALL", String.valueOf(prefs.getBoolean("FIRSTINSTALL", false)));
    }

    /** Reads the advertising ID from Play Services; on failure it stays unset. */
    public static void loadAdvertisingId(Context context) {
        try {
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
