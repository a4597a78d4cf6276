/*
 * Answers device-info queries by reading Build constants, the secure Android ID, TelephonyManager
 * data, Google Play services availability and the default Locale and TimeZone. Every value is read
 * anew on each call and nothing is cached. Calls that need system services or settings go through
 * the context given to the constructor.
 */
package com.beltatia.platform.services.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * {@link DeviceInfoSystemSource} that reads the {@link Build} constants, the system
 * {@link Settings.Secure#ANDROID_ID}, the {@link TelephonyManager} and the default {@link Locale}.
 */
public final class SystemDeviceInfoSource implements DeviceInfoSystemSource {

    @Override public String deviceModel() {
        return Build.MODEL;
    }

    @Override public String networkCountryIso() {
        return telephony().getNetworkCountryIso();
    }

    @Override public boolean isCdmaPhone() {
        // True only when the radio reports a CDMA phone type; GSM, SIP and no-phone types all give
        // false.
        return TelephonyManager.PHONE_TYPE_CDMA == telephony().getPhoneType();
    }

    @Override public String simCountryIso() {
        return telephony().getSimCountryIso();
    }

    @Override public String rawSocManufacturer() {
        // Returned as the platform reports it, without any normalising.
        return Build.SOC_MANUFACTURER;
    }

    @Override public String rawSocModel() {
        return Build.SOC_MODEL;
    }

    @Override public String hardware() {
        return Build.HARDWARE;
    }

    @Override public int sdkInt() {
        return Build.VERSION.SDK_INT;
    }

    @Override public String systemVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override public String androidId() {
        // Read from the secure settings through the context's content resolver on each call.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Whether Google Play services is installed, current and enabled (success result code).
     */
    @Override public boolean isGooglePlayServicesAvailable() {
        return ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context);
    }

    @Override public String device() {
        return Build.DEVICE;
    }

    @Override public String defaultLanguage() {
        return Locale.getDefault()
                .getLanguage();
    }

    @Override public String defaultCountry() {
        return Locale.getDefault()
                .getCountry();
    }

    @Override public int timeZoneOffsetMillis() {
        final TimeZone timeZone = TimeZone.getDefault();

        // The offset is taken at the current instant, so it includes any daylight saving in effect
        // now; for example, a UTC+1 zone in summer time gives 7,200,000.
        return timeZone.getOffset(
                Calendar.getInstance(timeZone)
                        .getTimeInMillis()
        );
    }

    @Override public String brand() {
        return Build.BRAND;
    }

    /**
     * Looks up the telephony service on each call instead of holding it; the three telephony
     * queries above all go through it.
     */
    private TelephonyManager telephony() {
        return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public SystemDeviceInfoSource(final Context context) {
        this.context = context;

    }

    /** The context used to reach the system services and settings. */
    private final Context context;

}
