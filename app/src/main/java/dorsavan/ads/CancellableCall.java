/*
 * Contract for a call that can run blocking, be queued with a callback, or be cancelled.
 */
package dorsavan.ads;

public interface CancellableCall extends Cloneable {
    void enqueue(CallCallback callback);

    void cancel();

    HttpResult execute();
}
