/*
 * Tracks a connection to a remote ad request service. A connection failure fails callbackQueue
 * with RemoteServiceException, a suspension only logs, and destroy marks shutdown and disconnects
 * under lock. maybeBindService schedules work only when at least one remote flag is on.
 */
package dorsavan.ads;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.Executor;

public abstract class AdRequestServiceConnection implements ServiceConnectionCallbacks, ServiceConnectionFailedListener {
    public AdRequestClient connectionManager;
    public AdRequestService adRequestService;
    public final Object lock;
    public final ResultFuture callbackQueue;
    public boolean connecting;
    public boolean shutdown;

    public AdRequestServiceConnection(){
        this.callbackQueue=new ResultFuture();
        this.lock=new Object();
        this.connecting=false;
        this.shutdown=false;
    }

    /**
     * When both remoteRequestsEnabled and remoteSignalsEnabled are false, nothing is scheduled.
     * Otherwise a ContextTask for context is attached to taskRunner through addListener and runs
     * on executor.
     */
    public static void maybeBindService(final Context context, final ResultFuture taskRunner, Executor executor) {
        if (!((Boolean)AdFlags.remoteRequestsEnabled.get()).booleanValue() && !((Boolean)AdFlags.remoteSignalsEnabled.get()).booleanValue()) {
            return;
        } else {
            ContextTask task = new ContextTask(context);
            taskRunner.addListener(new IndexedRunnable(0, taskRunner, task), executor);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        int level = AdLogger.logLevel;
        AdLogger.warn("Cannot connect to remote service, fallback to local instance.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        int level = AdLogger.logLevel;
        AdLogger.warn("Disconnected from remote ad request service.");
        RemoteServiceException error = new RemoteServiceException(1);
        this.callbackQueue.setException(error);
    }

    /**
     * connectionManager must be assigned before this call because it is read without a null check.
     * Holding lock keeps the shutdown flag and the disconnect together.
     */
    public final void destroy() {
        synchronized(this.lock) {
            this.shutdown = true;
            if (this.connectionManager.isConnected() || this.connectionManager.isConnecting()) {
                this.connectionManager.disconnect();
            }

            // Binder.flushPendingCommands pushes any binder commands still queued on this thread
            // out after the disconnect.
            Binder.flushPendingCommands();
        }
    }
}
