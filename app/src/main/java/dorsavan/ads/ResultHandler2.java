/*
 * ApiResultHandler bound to a client handle, adding no behaviour of its own.
 */
package dorsavan.ads;

public final class ResultHandler2 extends ApiResultHandler {
    public ResultHandler2(ApiClientHandle client) {
        super(client);
    }
}
