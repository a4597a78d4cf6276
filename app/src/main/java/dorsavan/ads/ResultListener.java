/*
 * Binder interface receiving an int result code and a completion signal.
 */
package dorsavan.ads;

import android.os.IInterface;

public interface ResultListener extends IInterface {
    void onResult(final int code);

    public void onComplete();
}
