/*
 * Listener with paired onEnter and onExit callbacks, both taking and returning nothing.
 */
package dorsavan.ads;

public interface LifecycleListener {
    void onEnter();

    void onExit();
}
