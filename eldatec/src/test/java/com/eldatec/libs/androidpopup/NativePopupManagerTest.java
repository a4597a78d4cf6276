/*
 * Shows popups through NativePopupManager on a Robolectric activity set as Unity's current
 * activity, presses dialog buttons, and checks the index each press reports to the callback, which
 * appends it to clicks.
 */
package com.eldatec.libs.androidpopup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NativePopupManagerTest {
    private final List<Integer> clicks = new ArrayList<>();
    private final NativePopupManager popups = new NativePopupManager(clicks::add);

    /**
     * Runs before each test, so the popups have a current activity to attach to.
     */
    @Before
    public void unityActivity() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Clicks a button of the latest dialog, then idles the main looper so the click has been
     * handled before the next step.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogButtonsAnswerWithTheirIndex() {
        popups.ShowDialogPopup("Leave?", "Progress is lost.", "Leave", "Stay");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);

        popups.ShowMessagePopup("Done", "Saved.", "OK");
        press(DialogInterface.BUTTON_POSITIVE);

        // The dialog's negative button reports 1, and the message popup's only button reports 0.
        assertEquals(List.of(1, 0), clicks);
    }

    @Test
    public void ratePopupMapsLaterAndNeverAndBackCloses() {
        popups.ShowRatePopup("Enjoying it?", "Rate us", "Rate", "Later", "Never");
        press(DialogInterface.BUTTON_NEUTRAL);
        popups.ShowRatePopup("Enjoying it?", "Rate us", "Rate", "Later", "Never");
        press(DialogInterface.BUTTON_NEGATIVE);
        popups.ShowRatePopup("Enjoying it?", "Rate us", "Rate", "Later", "Never");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // In the rate popup, neutral reports 1, negative reports 2, and the back key reports -1
        // and closes the dialog.
        assertEquals(List.of(1, 2, -1), clicks);
        assertEquals(false, dialog.isShowing());
    }
}
