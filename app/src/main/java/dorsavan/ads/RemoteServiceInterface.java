/*
 * Member-less interface that only extends Android's binder IInterface type.
 */
package dorsavan.ads;

import android.os.IInterface;

public interface RemoteServiceInterface extends IInterface {
}
