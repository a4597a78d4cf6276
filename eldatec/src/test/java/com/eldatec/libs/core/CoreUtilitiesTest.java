/*
 * Exercises three core helpers under Robolectric: PlayerInfo reading and rewriting a stored player
 * id, EventManager delivering events to listeners in order until one consumes it, and Broadcaster
 * sending an intent with typed extras to a registered receiver. The event and broadcast tests only
 * see results after the main looper is idled.
 */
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
        // The seeded preference value is read back by init, and the assertion below shows it comes
        // out as "player-42".
        PlayerInfo info = PlayerInfo.init(app);
        assertEquals("player-42", info.getId());

        List<String> changes = new ArrayList<>();
        info.addListener(changes::add);
        info.setId("player-7");
        // Setting the same id a second time must not notify, so the listener records only one
        // change.
        info.setId("player-7");

        assertEquals(List.of("player-7"), changes);
        // The new id is written back under the same key in the same encoded form that init reads.
        assertEquals("88d79a41H1EEOwJNixIwMg==\n", PreferenceManager.getDefaultSharedPreferences(app).getString("UeiL8cofLfZBl105Pezn", null));
    }

    @Test
    public void aConsumingListenerStopsTheEvent() {
        List<String> seen = new ArrayList<>();
        EventManager events = new EventManager();
        // ArrayList.add returns true, so this listener returns true only for "stop", which
        // consumes that event and keeps it from the second listener.
        events.register(event -> seen.add("first " + event) && event.equals("stop"));
        events.register(event -> seen.add("second " + event));

        events.fire("go");
        events.fire("stop");
        // Delivery happens on the main looper, so nothing is recorded until it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("first go", "second go", "first stop"), seen);
    }

    @Test
    public void aBuiltBroadcastCarriesItsTypedExtras() {
        List<Intent> received = new ArrayList<>();
        Broadcaster.listen(app, "core.test.A", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        });
        // Extras of three types (String, int, double) are added before publish, and the assertion
        // checks each comes back with its value and boxed type.
        Broadcaster.build(app, "core.test.A").addExtra("name", "w").addExtra("level", 3).addExtra("score", 2.5).publish();
        // The broadcast reaches the receiver only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        Bundle extras = received.get(0).getExtras();
        assertEquals(List.of("w", 3, 2.5), List.of(extras.get("name"), extras.get("level"), extras.get("score")));
    }
}
