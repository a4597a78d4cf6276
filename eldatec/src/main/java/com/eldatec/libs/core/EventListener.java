package com.eldatec.libs.core;

/** A listener of EventManager; returning true consumes the event. */
public interface EventListener {
    boolean onEventReceived(Object event);
}
