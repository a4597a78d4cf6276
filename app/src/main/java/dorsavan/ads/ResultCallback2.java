package dorsavan.ads;

/**
 * Callback with one method that takes a CallbackResult and returns nothing.
 */
public interface ResultCallback2 {
    void onResult(CallbackResult result);
}
