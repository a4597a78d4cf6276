package com.eldatec.libs.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playerIdIsStoredWithTheCipherExistingInstallsRead() {
        // A player ID as an existing install stored it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UeiL8cofLfZBl105Pezn", "au4giu7nHMNglAG9smFm1A==\n").commit();
        PlayerInfo info = PlayerInfo.init(app);
        assertEquals("player-42", info.getId());

        List<String> changes = new ArrayList<>();
        info.addListener(changes::add);
        info.setId("player-7");
        info.setId("player-7");

        assertEquals(List.of("player-7"), changes);
        assertEquals("88d79a41H1EEOwJNixIwMg==\n", PreferenceManager.getDefaultSharedPreferences(app).getString("UeiL8cofLfZBl105Pezn", null));
    }

    @Test
    public void aConsumingListenerStopsTheEvent() {
        List<String> seen = new ArrayList<>();
        EventManager events = new EventManager();
        events.register(event -> seen.add("first " + event) && event.equals("stop"));
        events.register(event -> seen.add("second " + event));

        events.fire("go");
        events.fire("stop");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("first go", "second go", "first stop"), seen);
    }

    @Test
    public void broadcastsReachTheirListenersUntilUnregistered() {
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction() + " " + intent.getStringExtra("k"));
            }
        };
        Broadcaster.listen(app, "core.test.A", receiver);
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        Broadcaster.publish(app, "core.test.A", extras);
        Broadcaster.build(app, "core.test.B").addExtra("k", "w").publish();
        shadowOf(Looper.getMainLooper()).idle();
        Broadcaster.unregister(app, receiver);
        Broadcaster.publish(app, "core.test.A");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("core.test.A v"), received);
    }
}
