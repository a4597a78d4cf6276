/*
 * Event bus event whose fields are all final: the start value, the mode, the activity result code
 * and the returned Intent of the startup flow; getType always answers the fixed TYPE string.
 */
package com.solsalor.fdk.activity.event;

import android.content.Intent;

import com.solsalor.fdk.eventbus.Event;

/** Posted with the result of the Flexion startup flow (request 7531). */
public class InitFinishedEvent implements Event {
    /**
     * Listeners select events by this exact string, so a listener's type set must hold it to
     * receive these events.
     */
    public static final String TYPE = "InitFinishedEvent";

    private final long start;
    private final String mode;
    private final int resultCode;
    private final Intent data;

    public InitFinishedEvent(long start, String mode, int resultCode, Intent data) {
        this.start = start;
        this.mode = mode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public long getStart() {
        return start;
    }

    public String getMode() {
        return mode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
