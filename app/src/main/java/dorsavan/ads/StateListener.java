/*
 * Receives a lifecycle event together with the host it came from.
 */
package dorsavan.ads;

public interface StateListener extends LifecycleWatcher {
    void onStateChanged(LifecycleHost source, LifecycleEvent event);
}
