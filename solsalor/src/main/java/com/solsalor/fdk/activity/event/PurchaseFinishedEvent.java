/*
 * Event bus event whose fields are all final: the start value, the activity result code and the
 * extras Bundle of the purchase flow.
 */
package com.solsalor.fdk.activity.event;

import android.os.Bundle;

import com.solsalor.fdk.eventbus.Event;

/** Posted with the result of a Flexion purchase flow (request 7331). */
public class PurchaseFinishedEvent implements Event {
    /**
     * Returned by getType; a listener receives these events only if its getTypes holds this exact
     * string.
     */
    public static final String TYPE = "PurchaseFinishedEvent";

    private final long start;
    private final int resultCode;
    private final Bundle extras;

    public PurchaseFinishedEvent(long start, int resultCode, Bundle extras) {
        this.start = start;
        this.resultCode = resultCode;
        this.extras = extras;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public long getStart() {
        return start;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Bundle getExtras() {
        return extras;
    }
}
