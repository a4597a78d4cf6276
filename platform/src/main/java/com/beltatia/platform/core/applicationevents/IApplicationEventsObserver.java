/*
 * Receives every lifecycle event ApplicationEvents dispatches; OnLowMemory gets the trim level.
 */
package com.beltatia.platform.core.applicationevents;

public interface IApplicationEventsObserver {
    void OnActivityCreated();

    void OnActivityDestroyed();

    void OnActivityResumed();

    void OnActivityStopped();

    void OnLowMemory(int level);
}
