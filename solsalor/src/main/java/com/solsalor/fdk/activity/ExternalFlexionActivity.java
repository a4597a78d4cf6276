/*
 * Shows a black screen with a centred spinner, tells the event bus that initialisation has
 * started, and later turns the result of an authentication request into a result for its own
 * caller. Only results for request code 7731 are handled: processAuthResult wraps each one in an
 * Authenticate command intent aimed at this app's package, returns it with the same result code,
 * and closes the activity.
 */
package com.solsalor.fdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solsalor.fdk.activity.event.InitStartedEvent;
import com.solsalor.fdk.eventbus.EventBus;

public class ExternalFlexionActivity extends Activity {
    private static final String TAG = "FDKLog-ExtFAct";

    /**
     * Logs every extra of the returned intent for debugging; a null intent or one without extras
     * logs nothing.
     */
    private static void dumpExtras(Intent data) {
        if (data != null && data.getExtras() != null) {
            for (String key : data.getExtras().keySet()) {
                Log.d(TAG, "key: " + key + ", value: " + data.getExtras().get(key));
            }
        }
    }

    /**
     * A cancelled result is reported as AuthResult 0 and carries the two user strings read from
     * the returned extras, which stay null when data is null; any other code is reported as
     * AuthResult 1 without user data. Both branches finish the activity.
     */
    private void processAuthResult(int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            String userName = data != null ? data.getStringExtra("sub") : null;
            String userId = data != null ? data.getStringExtra("preferred_username") : null;
            Intent result = new Intent("com.solsalor.fdk.FlexionStartupReceiver.Action");
            result.putExtra("FlexionStartupReceiver.Command", "FlexionStartupReceiver.Command.Authenticate");
            result.putExtra("FlexionStartupReceiver.AuthResult", 0);
            result.putExtra("FlexionStartupReceiver.UserName", userName);
            result.putExtra("FlexionStartupReceiver.UserId", userId);
            // Limits the intent to components of this app's own package.
            result.setPackage(getPackageName());
            setResult(resultCode, result);
        } else {
            Intent result = new Intent("com.solsalor.fdk.FlexionStartupReceiver.Action");
            result.putExtra("FlexionStartupReceiver.Command", "FlexionStartupReceiver.Command.Authenticate");
            result.putExtra("FlexionStartupReceiver.AuthResult", 1);
            result.setPackage(getPackageName());
            setResult(resultCode, result);
        }
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 7731) {
            Log.i(TAG, "Result retrieved:");
            dumpExtras(data);
            processAuthResult(resultCode, data);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressBar progressBar = new ProgressBar(this);
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout.addView(progressBar, params);
        setContentView(layout);

        // Listeners registered for InitStartedEvent receive it synchronously on this thread,
        // before onCreate returns, because EventBus.post calls them directly.
        EventBus.getInstance().post(new InitStartedEvent());
    }
}
