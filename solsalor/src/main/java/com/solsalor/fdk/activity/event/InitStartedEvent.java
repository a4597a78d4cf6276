package com.solsalor.fdk.activity.event;

import com.solsalor.fdk.eventbus.Event;

/** Posted when the Flexion startup flow screen opens. */
public class InitStartedEvent implements Event {
    public static final String TYPE = "InitStartedEvent";

    @Override
    public String getType() {
        return TYPE;
    }
}
