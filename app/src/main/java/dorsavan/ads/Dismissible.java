/*
 * Interface with one method, dismiss, taking no arguments and returning nothing.
 */
package dorsavan.ads;

public interface Dismissible {
    void dismiss();
}
