/*
 * Implements the Play Games SnapshotsClient by wrapping each request in a call object and passing
 * it to the WebViewBridge's runOnExecutor, whose Task is returned to the caller unchanged. The
 * open overloads all funnel into open(name, create, policy): the metadata-based ones use the
 * snapshot's unique name with create set to false, and the overloads without a policy pass -1.
 * Both resolveConflict overloads build the same ResolveConflictCall; the Snapshot form derives the
 * snapshot id, the contents and a metadata change from the snapshot itself before delegating.
 */
package dorsavan.ads;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

public final class TaskSnapshotsClient implements SnapshotsClient {
    public final WebViewBridge delegate;

    public TaskSnapshotsClient(WebViewBridge webViewBridge) {
        this.delegate = webViewBridge;
    }

    @Override
    public final Task commitAndClose(Snapshot snapshot, SnapshotMetadataChange snapshotMetadataChange) {
        return this.delegate.runOnExecutor(new CommitAndCloseCall(snapshot, snapshotMetadataChange));
    }

    @Override
    public final Task delete(SnapshotMetadata snapshotMetadata) {
        return this.delegate.runOnExecutor(new MetadataCall(snapshotMetadata, 7));
    }

    @Override
    public final Task discardAndClose(Snapshot snapshot) {
        return this.delegate.runOnExecutor(new SnapshotCall(snapshot, 14));
    }

    @Override
    public final Task getMaxCoverImageSize() {
        return this.delegate.runOnExecutor(CoverImageSizeCall.INSTANCE);
    }

    @Override
    public final Task getMaxDataSize() {
        return this.delegate.runOnExecutor(DataSizeCall.INSTANCE);
    }

    @Override
    public final Task getSelectSnapshotIntent(String title, boolean allowAdd, boolean allowDelete, int maxCount) {
        return this.delegate.runOnExecutor(new SelectSnapshotIntentCall(title, allowAdd, allowDelete, maxCount));
    }

    @Override
    public final Task load(boolean refresh) {
        return this.delegate.runOnExecutor(new LoadCall(refresh, 19));
    }

    @Override
    public final Task open(SnapshotMetadata snapshotMetadata) {
        // Opening by metadata passes create as false, so it only addresses the snapshot named by
        // getUniqueName; with no policy given, -1 is forwarded.
        return open(snapshotMetadata.getUniqueName(), false, -1);
    }

    @Override
    public final Task open(SnapshotMetadata snapshotMetadata, int policy) {
        return open(snapshotMetadata.getUniqueName(), false, policy);
    }

    @Override
    public final Task open(String name, boolean create) {
        return open(name, create, -1);
    }

    @Override
    public final Task open(String name, boolean create, int policy) {
        // Every open overload ends here, so a change to how open requests are built belongs only
        // in this method.
        return this.delegate.runOnExecutor(new OpenCall(name, create, policy, 3));
    }

    @Override
    public final Task resolveConflict(String conflictId, Snapshot snapshot) {
        SnapshotMetadata metadata = snapshot.getMetadata();
        SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
        // This copies the snapshot's current metadata into the change, so resolving the conflict
        // with this snapshot keeps its existing metadata rather than clearing it.
        builder.fromMetadata(metadata);
        SnapshotMetadataChange change = builder.build();
        String snapshotId = metadata.getSnapshotId();
        SnapshotContents snapshotContents = snapshot.getSnapshotContents();
        return this.delegate.runOnExecutor(new ResolveConflictCall(conflictId, snapshotId, change, snapshotContents, 12));
    }

    @Override
    public final Task resolveConflict(String conflictId, String snapshotId, SnapshotMetadataChange snapshotMetadataChange, SnapshotContents snapshotContents) {
        return this.delegate.runOnExecutor(new ResolveConflictCall(conflictId, snapshotId, snapshotMetadataChange, snapshotContents, 12));
    }
}
