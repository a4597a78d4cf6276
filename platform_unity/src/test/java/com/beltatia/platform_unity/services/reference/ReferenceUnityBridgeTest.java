/*
 * Checks the Reference bridge from Unity's side. initialize() takes a JSON config and returns a
 * JSON result, and up-calls are recorded in UnityNatives.calls only for callbacks that were
 * enabled. The first test traces an initial value of 5 raised once to 6, a string array read back,
 * and an echo with id 7 reported once echoes are flushed. The second shows a blank name rejected
 * with an INVALID_CONFIG error that names the field.
 */
package com.beltatia.platform_unity.services.reference;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.player.UnityNatives;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferenceUnityBridgeTest {
    @Test
    public void valuesEchoAndUpCallsGoThroughTheInitializedService() {
        UnityNatives.calls.clear();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("{\"success\":true}", ReferenceUnityBridge.initialize("{\"name\":\" sample \",\"initialValue\":5}"));
        ReferenceUnityBridge.enableValueChangedCallback();
        ReferenceUnityBridge.enableEchoCompletion();

        ReferenceUnityBridge.increaseMutableValue();
        ReferenceUnityBridge.setStringArray(new String[] {"a", "b"});
        ReferenceUnityBridge.echo("ping", 7);
        // The echo-completed up-call is recorded after the value-changed one, and the assertion
        // below requires exactly these two calls in that order.
        ReferenceUnityBridge.flushEchoes();

        assertEquals(6, ReferenceUnityBridge.getMutableValue());
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(ReferenceUnityBridge.getStringArrayValues()));
        assertEquals(Arrays.asList("ReferenceUnityBridge.nativeOnValueChanged()",
                "ReferenceUnityBridge.nativeOnEchoCompleted(7, {\"success\":true,\"value\":\"ping\"})"), UnityNatives.calls);
    }

    @Test
    public void aBlankNameIsAnInvalidConfigNamingTheField() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("{\"success\":false,\"error\":{\"code\":\"INVALID_CONFIG\",\"message\":\"The Reference config requires a non-blank name.\",\"field\":\"name\"}}",
                ReferenceUnityBridge.initialize("{\"name\":\"  \"}"));
    }
}
