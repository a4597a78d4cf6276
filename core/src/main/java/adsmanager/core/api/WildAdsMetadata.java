/*
 * Keeps player metadata in memory: fixed fields in instance variables and typed custom values in a
 * concurrent map keyed by string. The typed getters return a value only when the stored object has
 * exactly the requested type, and otherwise fall back to null, false, 0 or 0.0. toDictionary()
 * flattens everything into an ordered string map, fixed fields first and custom values after, with
 * dates formatted as UTC ISO-8601. A module-internal listener runs only when the paying flag
 * actually changes.
 */
package adsmanager.core.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.collections.MapsKt;

public final class WildAdsMetadata implements IWildAdsMetadata {
    /**
     * Stored exactly as given, with no range check.
     */
    private int iapTotalSpendUSDCents;

    /**
     * Optional callback run by setPayingUser on a real change only; null means no listener.
     */
    private Function0 onPayingUserChanged;

    private Date playerCreationDate;

    private String playerFunnelStep;

    private String segmentName;
    /**
     * Starts false, so an initial setPayingUser(false) does not fire the listener.
     */
    private boolean payingUser = false;

    /**
     * Starts empty; the setter assigns the caller's map reference, and toDictionary() never
     * includes this field.
     */
    private Map<String, String> playerSegment = MapsKt.emptyMap();

    /**
     * Backs set, setBool, setDate, setDouble and setInt. A key holds a single value, so writing
     * another type replaces it. ConcurrentHashMap rejects null keys and values, so a null key,
     * String or Date throws NullPointerException.
     */
    private final ConcurrentHashMap<String, Object> customValues = new ConcurrentHashMap<>();

    /**
     * Per-instance formatter, created on first use under Kotlin's default synchronized lazy.
     */
    private final Lazy iso8601FormatterLazy = LazyKt.lazy(() -> iso8601FormatterLazy$lambda$0());

    /**
     * Returns a new formatter on each call, separate from the instance's cached one.
     */
    public static SimpleDateFormat createIso8601Formatter() {
        return iso8601FormatterLazy$lambda$0();
    }

    private static final SimpleDateFormat iso8601FormatterLazy$lambda$0() {
        // The pattern writes a literal Z, which is correct only because the zone is set to UTC
        // next; example: a Date at epoch 0 formats as 1970-01-01T00:00:00Z.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat;
    }

    /**
     * Converts one custom value for toDictionary(). Examples: Integer 5 gives "5", Double 2.0
     * gives "2.0", and Boolean true gives "true". A Date goes through the UTC formatter, and any
     * other type falls back to toString().
     */
    private final String stringValue(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Integer) {
            return String.valueOf(((Number) value).intValue());
        }
        if (value instanceof Double) {
            return String.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? "true" : "false";
        }
        if (value instanceof Date) {
            String format = getIso8601Formatter().format((Date) value);
            return format;
        }
        return value.toString();
    }

    private final SimpleDateFormat getIso8601Formatter() {
        return (SimpleDateFormat) this.iso8601FormatterLazy.getValue();
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public int getIapTotalSpendUSDCents() {
        return this.iapTotalSpendUSDCents;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public boolean getPayingUser() {
        return this.payingUser;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public Date getPlayerCreationDate() {
        return this.playerCreationDate;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public String getPlayerFunnelStep() {
        return this.playerFunnelStep;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public Map<String, String> getPlayerSegment() {
        return this.playerSegment;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public String getSegmentName() {
        return this.segmentName;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public void setIapTotalSpendUSDCents(int iapTotalSpendUSDCents) {
        this.iapTotalSpendUSDCents = iapTotalSpendUSDCents;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public void setPayingUser(boolean payingUser) {
        // Compare before assigning so the listener fires only on a transition: false to true
        // fires, true to true does not.
        boolean changed = this.payingUser != payingUser;
        this.payingUser = payingUser;
        if (changed) {
            // Copied into a local so that a listener cleared between the null check and the call
            // cannot be invoked as null.
            Function0 listener = this.onPayingUserChanged;
            if (listener != null) {
                listener.invoke();
            }
        }
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public void setPlayerCreationDate(Date playerCreationDate) {
        this.playerCreationDate = playerCreationDate;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public void setPlayerFunnelStep(String playerFunnelStep) {
        this.playerFunnelStep = playerFunnelStep;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public void setPlayerSegment(Map<String, String> playerSegment) {
        this.playerSegment = playerSegment;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public final Function0 getOnPayingUserChanged$core_release() {
        return this.onPayingUserChanged;
    }

    /**
     * Module-internal setter for the paying-status listener; passing null removes it.
     */
    public final void setOnPayingUserChanged$core_release(Function0 onPayingUserChanged) {
        this.onPayingUserChanged = onPayingUserChanged;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public void set(String value, String key) {
        this.customValues.put(key, value);
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public void setBool(boolean value, String key) {
        this.customValues.put(key, Boolean.valueOf(value));
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public void setDate(Date value, String key) {
        this.customValues.put(key, value);
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public void setDouble(double value, String key) {
        this.customValues.put(key, Double.valueOf(value));
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public void setInt(int value, String key) {
        this.customValues.put(key, Integer.valueOf(value));
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public String string(String key) {
        // Returns null when the key is missing or holds a non-String, such as a value stored with
        // setInt.
        Object value = this.customValues.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public boolean bool(String key) {
        Object value = this.customValues.get(key);
        // A missing key, or one holding another type, reads as false, the same as a stored false.
        Boolean bool = value instanceof Boolean ? (Boolean) value : null;
        return bool != null ? bool.booleanValue() : false;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public Date date(String key) {
        Object value = this.customValues.get(key);
        if (value instanceof Date) {
            return (Date) value;
        }
        return null;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public double double_(String key) {
        Object value = this.customValues.get(key);
        // Only a Double matches; a value stored with setInt is not converted and reads as 0.0.
        Double number = value instanceof Double ? (Double) value : null;
        return number != null ? number.doubleValue() : 0.0d;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public int integer(String key) {
        Object value = this.customValues.get(key);
        // Example: setInt(7, "lvl") then integer("lvl") gives 7, but after setDouble(7.0, "lvl")
        // it gives 0.
        Integer num = value instanceof Integer ? (Integer) value : null;
        if (num != null) {
            return num.intValue();
        }
        return 0;
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public void removeAll() {
        this.customValues.clear();
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public void removeValue(String key) {
        this.customValues.remove(key);
    }

    @Override // adsmanager.core.api.IWildAdsMetadata
    public Map<String, String> toDictionary() {
        // LinkedHashMap keeps insertion order, so paying_user and iap_total_spend_usd_cents always
        // come first, then the other fixed fields, each only when non-null.
        Map<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("paying_user", getPayingUser() ? "true" : "false");
        linkedHashMap.put("iap_total_spend_usd_cents", String.valueOf(getIapTotalSpendUSDCents()));
        String playerFunnelStep = getPlayerFunnelStep();
        if (playerFunnelStep != null) {
            linkedHashMap.put("player_funnel_step", playerFunnelStep);
        }
        Date playerCreationDate = getPlayerCreationDate();
        if (playerCreationDate != null) {
            linkedHashMap.put("player_creation_date", getIso8601Formatter().format(playerCreationDate));
        }
        String segmentName = getSegmentName();
        if (segmentName != null) {
            linkedHashMap.put("segment_name", segmentName);
        }
        // Custom values go in last, in the map's iteration order rather than insertion order. A
        // custom key equal to a fixed name such as "paying_user" overwrites that entry but keeps
        // its first position.
        for (Map.Entry<String, Object> entry : this.customValues.entrySet()) {
            linkedHashMap.put(entry.getKey(), stringValue(entry.getValue()));
        }
        return linkedHashMap;
    }
}
