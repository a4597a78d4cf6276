// Stand-in for the Singular SDK (an attribution service, not rebuilt): the handler of the Singular
// device id (SDID).
package com.singular.sdk;

public interface SDIDAccessorHandler {
    void didSetSdid(String sdid);

    void sdidReceived(String sdid);
}
