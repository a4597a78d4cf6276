/*
 * Checks that platform logs are forwarded to Unity while the bridge is enabled, and are no longer
 * forwarded after disable.
 */
package com.beltatia.platform_unity.logging;

import static org.junit.Assert.assertEquals;

import com.beltatia.platform.utilities.logging.PlatformLog;
import com.beltatia.platform.utilities.logging.PlatformLogLevel;
import com.unity3d.player.UnityNatives;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggingUnityBridgeTest {
    @Test
    public void forwardsPlatformLogsUpToTheLevelUntilDisabled() {
        // The recorded calls list is static, so it is cleared first to drop entries left by other
        // tests.
        UnityNatives.calls.clear();
        LoggingUnityBridge.enable(2);
        PlatformLog.INSTANCE.log(PlatformLogLevel.INFO, "Test", "below the level", null);
        PlatformLog.INSTANCE.log(PlatformLogLevel.ERROR, "Test", "kept", null);
        LoggingUnityBridge.disable();
        PlatformLog.INSTANCE.info("after disable");
        // With enable(2), the INFO line is dropped, the ERROR line arrives as level 1 with its tag
        // in brackets, and the line logged after disable is absent.
        assertEquals(Collections.singletonList("LoggingUnityBridge.nativeOnLog(1, [Test] kept)"), UnityNatives.calls);
    }
}
