/*
 * Shows native Android alert dialogs over the current Unity activity and reports the user's choice
 * through the single INativePopupResult callback given to the constructor. Each Show method builds
 * a Material light dialog and wires its buttons to fixed result indices. It then attaches the
 * shared back-key listener and makes the dialog non-cancelable, so a button press or the back key
 * are the only ways to leave it. Back reports -1, and each method sets its own button indices.
 */
package com.eldatec.libs.androidpopup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

public class NativePopupManager
{
    /**
     * Callback for a popup's outcome: index is 0, 1 or 2 for a button, as mapped by each Show
     * method, or -1 for the back key.
     */
    public interface INativePopupResult
    {
        public void OnPopupClicked(int index);
    }

    /**
     * Lint's InlinedApi check is suppressed because the Material dialog theme constant belongs to
     * API level 21.
     */
    @SuppressLint("InlinedApi")
    private static int GetTheme()
    {
        return android.R.style.Theme_Material_Light_Dialog;
    }

    /**
     * A fresh listener is built for each dialog. Returning false leaves the key event unconsumed,
     * and because the dialogs are non-cancelable, this listener is what lets back close them.
     */
    private DialogInterface.OnKeyListener KeyListener()
    {
        return new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 android.view.KeyEvent event)
            {
                // The "back" button closes the popup with result -1
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    _popupResult.OnPopupClicked(-1);
                    dialog.dismiss();
                }
                return false;
            }
        };
    }

    public NativePopupManager(INativePopupResult popupResult)
    {
        _popupResult = popupResult;
    }

    /**
     * Must be non-null, since every button click and back press calls it without a null check.
     */
    INativePopupResult _popupResult;

    public void ShowDialogPopup(String title, String text, String buttonOne, String buttonTwo)
    {
        // UnityPlayer.currentActivity supplies the window the dialog attaches to, and the
        // ContextThemeWrapper applies GetTheme without changing the activity's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(UnityPlayer.currentActivity, GetTheme()));
        builder.setTitle(title);
        builder.setMessage(text);

        // AlertDialog dismisses itself after a button's onClick, so the handlers only need to
        // report the index.
        builder.setPositiveButton(buttonOne, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                _popupResult.OnPopupClicked(0);
            }
        });
        builder.setNegativeButton(buttonTwo, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                _popupResult.OnPopupClicked(1);
            }
        });

        builder.setOnKeyListener(KeyListener());

        // Turns off the default back and outside-touch cancel, which leaves the buttons and
        // KeyListener as the only exits.
        builder.setCancelable(false);
        builder.show();
    }

    public void ShowMessagePopup(String title, String text, String buttonOne){

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(UnityPlayer.currentActivity, GetTheme()));
        builder.setTitle(title);
        builder.setMessage(text);

        builder.setPositiveButton(buttonOne, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                _popupResult.OnPopupClicked(0);
            }
        });

        builder.setOnKeyListener(KeyListener());

        builder.setCancelable(false);
        builder.show();
    }

    public void ShowRatePopup(String title, String text, String buttonOne, String buttonTwo, String buttonThree){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(UnityPlayer.currentActivity, GetTheme()));
        builder.setTitle(title);
        builder.setMessage(text);

        builder.setPositiveButton(buttonOne, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                _popupResult.OnPopupClicked(0);
            }
        });
        // These indices do not follow the order of the calls: the negative button reports 2 and
        // the neutral button 1, so callers must match on these values rather than on button
        // position.
        builder.setNegativeButton(buttonTwo, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                _popupResult.OnPopupClicked(2);
            }
        });
        builder.setNeutralButton(buttonThree, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                _popupResult.OnPopupClicked(1);
            }
        });

        builder.setOnKeyListener(KeyListener());

        builder.setCancelable(false);
        builder.show();
    }
}
