/*
 * Checks the static helpers that Unity calls against the device, the app's own package and the
 * values a legacy install left in shared preferences. It first seeds the default preferences and
 * the TFGGdprHelper file with those legacy values. It then checks each helper's answer against
 * those seeds.
 */
package com.beltatia.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.beltatia.platform.core.playerconsent.PlayerConsent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegacyStaticHelpersTest {
    @Test
    public void unityReadsTheAppTheDeviceAndTheLegacyInstallThroughTheStatics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fiu", "fiu-1").putString("activation_date", "2024-05-06").commit();
        app.getSharedPreferences("TFGGdprHelper", Context.MODE_PRIVATE).edit().putInt("TFG_GDPR_CONSENT_VALUE", 2).commit();

        // Of the two packages asked for, only the one installed here comes back, in its place in
        // the list; the absent one is dropped.
        assertArrayEquals(new String[] {app.getPackageName()}, DeviceInfo.getInstalledApps(app, new String[] {"com.example.absent", app.getPackageName()}));
        assertFalse(DeviceInfo.isRooted());
        assertEquals("fiu-1", PlatformIdentification.getLegacyFirstInstallId(app));
        // The expected value is what the stored activation_date string must be turned into by the
        // helper.
        assertEquals(1714953600L, PlatformIdentification.getLegacyFirstInstallTimestamp(app));
        // The stored legacy int 2 is expected to map to the value of the Granted status.
        assertEquals(PlayerConsent.ConsentStatus.Granted.getValue(), new PlayerConsent(app).getLegacyConsent());
    }
}
