// Stand-in for Play Services' Block Store client (play-services-auth-blockstore, a Google-only AAR):
// the members the app calls. Blockstore.getClient gives the implementation.
package com.google.android.gms.auth.blockstore;

import com.google.android.gms.tasks.Task;

public interface BlockstoreClient {
    /** Stores the bytes under the data's key; the task gives the number of bytes stored. */
    Task<Integer> storeBytes(StoreBytesData storeBytesData);

    Task<RetrieveBytesResponse> retrieveBytes(RetrieveBytesRequest retrieveBytesRequest);

    /** The task gives whether any bytes were actually deleted. */
    Task<Boolean> deleteBytes(DeleteBytesRequest deleteBytesRequest);
}
