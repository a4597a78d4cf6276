/*
 * Handles service bind and unbind callbacks for four kinds of owner, chosen by kind. Kind 0 works
 * on a session client directly, swapping its messenger and sending its queued messages. Kinds 1, 2
 * and the others log the component and post a task to the owner's handler or manager instead of
 * doing the work inline. Kind 1 and kind 2 log at debug level, and the rest log at info level.
 */
package dorsavan.host;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingDeque;

public final class ServiceConnectionHolder implements ServiceConnection {
    public final int kind;
    public final Object value;

    /**
     * Fixes kind 2 and throws NullPointerException for a null host.
     */
    public ServiceConnectionHolder(ServiceHost host) {
        this.kind = 2;
        Objects.requireNonNull(host);
        this.value = host;
    }

    public ServiceConnectionHolder(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        switch (kind) {
            case 0:
                // The queue size is logged before draining, so it counts the messages about to be
                // sent.
                SessionClient client = (SessionClient) value;
                LinkedBlockingDeque linkedBlockingDeque = (LinkedBlockingDeque) client.queue;
                Log.d("SessionLifecycleClient", "Connected to SessionLifecycleService. Queue size " + linkedBlockingDeque.size());
                // The messenger is assigned before the queue is drained and the send task is
                // launched.
                client.messenger = new Messenger(iBinder);
                ArrayList arrayList = new ArrayList();
                // drainTo moves every message queued so far into the list and empties the queue;
                // messages queued after this point are not part of this batch.
                linkedBlockingDeque.drainTo(arrayList);
                ExecutionContext context = (ExecutionContext) client.scopeContext;
                Launcher.launch(Scopes.scopeOf(context), null, new QueuedSendTask(client, arrayList, null, 12), 3);
                return;

            case 1:
                Object[] objArr = {componentName};
                ConnectionManager manager = (ConnectionManager) this.value;
                ((Logger) manager.logger).debug("LmdServiceConnectionManager.onServiceConnected(%s)", objArr);
                // Hands the binder and this connection to a task posted through the manager
                // instead of handling it inline.
                manager.post(new BinderTask(14, this, iBinder));
                return;

            case 2:
                ServiceHost host = (ServiceHost) this.value;
                host.logger.debug("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
                host.getHandler().post(new ConnectedTask(this, iBinder));
                return;
            // Any kind other than 0, 1 or 2 treats value as a BoundServiceHost.
            default:
                BoundServiceHost boundHost = (BoundServiceHost) this.value;
                boundHost.logger.info("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
                boundHost.getHandler().post(new BinderConnectedTask(this, iBinder));
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        switch (this.kind) {
            case 0:
                Log.d("SessionLifecycleClient", "Disconnected from SessionLifecycleService");
                ((SessionClient) this.value).messenger = null;
                return;

            case 1:
                Object[] objArr = {componentName};
                ConnectionManager manager = (ConnectionManager) this.value;
                ((Logger) manager.logger).debug("LmdServiceConnectionManager.onServiceDisconnected(%s)", objArr);
                manager.post(new ManagerTask(this, 24));
                return;

            case 2:
                ServiceHost host = (ServiceHost) this.value;
                host.logger.debug("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
                host.getHandler().post(new DisconnectedTask(this));
                return;

            default:
                BoundServiceHost boundHost = (BoundServiceHost) this.value;
                boundHost.logger.info("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
                boundHost.getHandler().post(new BinderDisconnectedTask(this, 1));
        }
    }
}
