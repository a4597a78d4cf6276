/*
 * Acts as a relay: it launches the intent passed in TARGET_INTENT for a result, then posts that
 * result on the event bus as an init or purchase event and closes itself. The start time and mode
 * read from the launching extras are kept so they can be attached to that event later.
 */
package com.solsalor.fdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solsalor.fdk.activity.event.InitFinishedEvent;
import com.solsalor.fdk.activity.event.PurchaseFinishedEvent;
import com.solsalor.fdk.eventbus.EventBus;

public class FlexionProxyActivity extends Activity {

    private long start;
    private String mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras; without them getExtras() returns null and this
        // line throws.
        start = getIntent().getExtras().getLong("startupFlowStarted");
        mode = getIntent().getExtras().getString("startupFlowMode");

        Intent targetIntent = (Intent) getIntent().getExtras().get("TARGET_INTENT");
        // Defaults to 7531, the startup flow code, when no request code is supplied; passing 7331
        // routes the result to the purchase event instead.
        int requestCode = getIntent().getIntExtra("FDK_REQUEST_CODE", 7531);

        if (targetIntent != null) {
            startActivityForResult(targetIntent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code post nothing and leave the activity open.
        if (requestCode == 7531) {
            sendStartupFlowResultEvent(resultCode, data);
        } else if (requestCode == 7331) {
            sendPurchaseFlowResultEvent(resultCode, data);
        }
    }

    private void sendStartupFlowResultEvent(int resultCode, Intent data) {
        EventBus.getInstance().post(new InitFinishedEvent(start, mode, resultCode, data));
        finish();
    }

    private void sendPurchaseFlowResultEvent(int resultCode, Intent data) {
        EventBus.getInstance().post(new PurchaseFinishedEvent(start, resultCode, data != null ? data.getExtras() : null));
        finish();
    }

}
