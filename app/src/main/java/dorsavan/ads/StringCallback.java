/*
 * Single-method callback that receives one string value per call.
 */
package dorsavan.ads;

public interface StringCallback {
    void accept(String str);
}
