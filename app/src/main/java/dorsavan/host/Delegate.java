/*
 * Implements many unrelated callback and provider interfaces with one class, where each instance
 * holds one object in value and each override casts value to the type it needs. Constructors fix
 * kind and value. The kind-only constructor builds a default value for a few kinds, and onComplete
 * is the only method that branches on kind afterwards. Calling a method that does not match how
 * the instance was built fails with ClassCastException on the cast, or NullPointerException when
 * value is null.
 */
package dorsavan.host;

import android.content.Context;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.facebook.ads.internal.api.AdComponentFrameLayout;
import com.facebook.ads.internal.api.AdComponentViewParentApi;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.measurement.zzff;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.protobuf.Internal;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class Delegate implements AdComponentViewParentApi, ConnectionFailureListener, AnalyticsEventLogger, InstallCallback, InstanceConstructor, AdLoadListener, FailureHandler, DigestSource, SizedSource, OnCompleteListener, RemoteAction, ReferenceCallback, InstanceProvider {

    public static final Options DEFAULT_OPTIONS = new Options(0, 0, 0, false, false);
    /**
     * Fallback message-info provider for the kind-only constructor when the reflective protobuf
     * lookup throws.
     */
    public static final BuiltinInfoProvider DEFAULT_FACTORY_HOLDER = new BuiltinInfoProvider(1);
    /**
     * Paired with Elements.base in the group that kind 2 builds.
     */
    public static final ListElement DEFAULT_LIST = new ListElement(2);

    /**
     * Fixed at construction; only the constructor switch and onComplete read it.
     */
    public final int kind;
    /**
     * Shared target of every override; its runtime type must match the interface method being
     * called.
     */
    public Object value;

    /**
     * Kinds 2, 5, 8, 10, 18 and 29 get a matching default value, and any other kind falls to the
     * protobuf provider lookup, so an unexpected kind still gets a value.
     */
    public Delegate(int kind) {
        this.kind = kind;
        Object obj;
        switch (kind) {
            case 2:
                int mode = ElementSettings.mode;
                Element[] elements = new Element[]{Elements.base, DEFAULT_LIST};
                ElementGroup group = new ElementGroup(elements, 15);
                Charset charset = Encodings.charset;
                obj = group;
                break;
            case 5:
                obj = new Bundle();
                break;
            case 8:
                obj = StateFlows.create(States.initial);
                break;
            case 10:
                obj = new ConcurrentHashMap();
                break;
            case 18:
                // Two-slot scratch array that locationInfo fills with screen x and y.
                obj = new int[2];
                break;
            case 29:
                obj = new WeakHashMap();
                break;
            default:
                MessageInfoProvider factory;

                try {
                    // Looked up by name, so the descriptor-based factory is used only when that
                    // class is present at run time.
                    Class<?> clss = Class.forName("com.google.protobuf.DescriptorMessageInfoFactory");
                    Method method = clss.getDeclaredMethod("getInstance");
                    factory = (MessageInfoProvider) method.invoke(null);
                } catch (Exception e) {
                    // Any failure, from a missing class, a missing method or an exception thrown
                    // by the call, falls back to the built-in holder.
                    factory = DEFAULT_FACTORY_HOLDER;
                }
                CompositeInfoProvider composite = new CompositeInfoProvider();
                // The built-in provider is listed ahead of the reflected or fallback one.
                MessageInfoProvider[] providers = new MessageInfoProvider[]{BuiltinInfoProvider.defaultProvider, factory};
                composite.providers = providers;
                obj = Internal.checkNotNull(composite, "messageInfoFactory");
                break;
        }
        value = obj;
    }

    //static instance
    public static Delegate instance;

    /**
     * Lazily creates one shared instance under the class lock; it is built with kind 0 and value
     * left null.
     */
    public static synchronized Delegate getInstance() {
        if (instance == null) {
            instance = new Delegate(0, false);
        }
        return instance;
    }


    @Override
    public void onConnectionFailed(ConnectionResult resolution) {
        ConnectionWaiter waiter = (ConnectionWaiter) value;
        // Under the waiter's lock, clears its result and client, then wakes every thread waiting
        // on that lock.
        synchronized (waiter.lock) {
            waiter.result = null;
            if (((RemoteClient) waiter.client) != null) {
                waiter.client = null;
            }
            waiter.lock.notifyAll();
        }
    }

    @Override
    public void updateDigests(MessageDigest[] digests, long offset, int length) {
        ByteBuffer duplicate;
        ByteBuffer b = (ByteBuffer) value;
        synchronized (b) {
            ((Buffer) b).limit(b.capacity());
            ((Buffer) b).position((int) offset);
            ((Buffer) b).limit(((int) offset) + length);
            // The slice covers exactly the requested range, for example offset 10 and length 20 on
            // a 100-byte buffer give a 20-byte view of bytes 10 to 29, and the lock keeps
            // concurrent callers from interleaving their position and limit changes.
            duplicate = b.slice();
        }

        for (MessageDigest messageDigest : digests) {
            ((Buffer) duplicate).position(0);
            messageDigest.update(duplicate);
        }
    }

    @Override
    public void accept(Object obj, Object obj2) {
        try {
            ClientImpl client = (ClientImpl) obj;
            TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj2;
            CallbackBinder binder = new CallbackBinder(taskCompletionSource, 2);
            ServiceProxy service = (ServiceProxy) client.getService();
            final Request request = (Request) value;
            ProxyBase proxy = service;
            Parcel data = proxy.obtainData();
            int marker = ParcelHelper.marker;
            // The binder is written before the request, and this order sets the parcel layout; the
            // parcel is then sent with transaction code 3.
            data.writeStrongBinder(binder);
            ParcelHelper.writeParcelable(data, request);
            proxy.transact(data, 3);
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, is rethrown unchanged rather than wrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public void addView(View view, int i, ViewGroup.LayoutParams layoutParams) {
        // This and the other view-parent overrides forward their arguments unchanged to the
        // matching accessor on the frame layout held in value.
        AdComponentFrameLayout.access$801(((AdComponentFrameLayout) value), view, i, layoutParams);
    }

    @Override
    public void onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void bringChildToFront(View view) {
        AdComponentFrameLayout.access$501(((AdComponentFrameLayout) value), view);
    }

    public JSONObject locationInfo(View view) {
        int[] iArr = (int[]) value;
        if (view == null) {
            // A null view yields bounds of all zeros instead of failing.
            return JsonHelper.bounds(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(iArr);
        // For example, a 300 by 50 view whose top-left corner is at screen point (40, 120) gives
        // bounds (40, 120, 300, 50), and the coordinate array is reused rather than allocated on
        // each call.
        return JsonHelper.bounds(iArr[0], iArr[1], width, height);
    }

    public State currentState() {
        return (State) ((StateCell) value).getValue();
    }

    @Override
    public void onResult(int i, Object obj) {
        String str;
        // Maps each result code to its label; code 9 and unknown codes get an empty label.
        switch (i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                str = "";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Codes 6, 7 and 8 log at error level with obj as the throwable, so for them obj must be a
        // Throwable or null; other codes log at debug level and ignore obj.
        if (i == 6 || i == 7 || i == 8) {
            Log.e("ProfileInstaller", str, (Throwable) obj);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) value).setResultCode(i);
    }

    public void registerListener(EventListener listener) {
        final zzff measurement = (zzff) value;
        final ArrayList arrayList = measurement.e;
        ListenerStub stub;
        // The duplicate check and the add happen under the list's lock, so a listener equal to one
        // already stored is warned about and never added twice.
        synchronized (arrayList) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (listener.equals(((Pair) arrayList.get(i)).first)) {
                    Log.w(measurement.a, "OnEventListener already registered.");
                    return;
                }
            }
            stub = new ListenerStub(listener);
            arrayList.add(new Pair(listener, stub));
        }
        // When this field is set, registration is tried directly on the calling thread, and any
        // listed exception falls through to the scheduled task below, which is also the path taken
        // when the field is null; the listener stays in the list either way.
        if (measurement.h != null) {
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                measurement.h.registerOnMeasurementEventListener(stub);
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException e) {
                Log.w(measurement.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
            }
        }
        measurement.b(new MeasurementTask(measurement, stub, 2));
    }

    public void updateState(State state) {
        // Fails with NullPointerException on a null state before any read.
        state.getClass();
        StateCell cell = (StateCell) value;
        Object current;
        State next;
        // Compare-and-set loop, which re-reads and retries when another thread changes the cell
        // between the read and the write.
        do {
            current = cell.getValue();
            next = (State) current;
            // A resettable or initial current state is always replaced, and a leveled one only by
            // a higher level, for example level 3 kept against 2 but replaced by 5. A fixed state
            // is kept, because continue re-stores the same value. Any other type returns without
            // writing.
            if (!(next instanceof ResettableState) && !Values.areEqual(next, States.initial)) {
                if (!(next instanceof LeveledState)) {
                    if (next instanceof FixedState) {
                        continue;
                    }
                    com.facebook.c0.h();
                    return;
                }
                if (state.level <= next.level) {
                    continue;
                }
            }
            next = state;
        } while (!cell.compareAndSet(current, next));
    }

    @Override
    public void i(Bundle bundle) {
        ((EventConnectorImpl) ((EventConnector) this.value)).logEvent("clx", bundle, "_ae");
    }

    @Override
    public Object construct() {
        Constructor constructor = (Constructor) this.value;
        try {
            // A null argument array counts as no arguments, so this calls the no-arg constructor.
            return constructor.newInstance(null);
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
        } catch (InvocationTargetException e2) {
            Errors.fail("Failed to invoke " + constructor + " with no args", e2.getTargetException());
            return null;
        } catch (IllegalAccessException e3) {
            com.facebook.c0.d(e3);
            return null;
        }
    }

    @Override
    public void onAdLoaded() {
        LoadContext loadContext = (LoadContext) value;
        // Stores the loaded ad in the cache's entries under the key's id.
        CachedAd ad = (CachedAd) loadContext.ad;
        ((AdCache) loadContext.cache).entries.put(((AdKey) loadContext.key).id, ad);
    }

    @Override
    public void onAttachedToWindow() {
        AdComponentFrameLayout.access$201(((AdComponentFrameLayout) value));
    }

    @Override
    public void onComplete(Task task) {
        switch (kind) {
            // Relays the outcome with setResult or setException, which throw if this completion
            // source is already completed.
            case 23:
                PendingCall call = (PendingCall) value;
                boolean z = task.isSuccessful();
                TaskCompletionSource taskCompletionSource = call.completion;
                // On failure, a task must carry an exception, as the guard below requires.
                if (z) {
                    taskCompletionSource.setResult(task.getResult());
                    return;
                } else {
                    Guards.notNull(task.getException());
                    taskCompletionSource.setException(task.getException());
                }
                return;
            default:
                // Uses the try-variants, so a source that is already completed is left unchanged
                // instead of throwing.
                TaskCompletionSource<StatusResult> taskCompletionSource2 = (TaskCompletionSource<StatusResult>) value;
                if (task.isSuccessful()) {
                    String str = ((TokenResult) task.getResult()).token;
                    taskCompletionSource2.trySetResult(new StatusResult(Status.e, str));
                } else {
                    Exception exception = task.getException();
                    // An ApiException is turned into a successful result carrying its status and a
                    // null token, while any other exception fails the source.
                    if (exception instanceof ApiException) {
                        Status status = ((ApiException) exception).getStatus();
                        Asserts.check(!status.h());
                        taskCompletionSource2.trySetResult(new StatusResult(status, null));
                    } else {
                        Guards.notNull(exception);
                        taskCompletionSource2.trySetException(exception);
                    }
                }
                return;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        AdComponentFrameLayout.access$301(((AdComponentFrameLayout) value));
    }

    @Override
    public void onMeasure(int i, int i2) {
        AdComponentFrameLayout.access$101(((AdComponentFrameLayout) value), i, i2);
    }

    @Override
    public void onVisibilityChanged(View view, int i) {
        AdComponentFrameLayout.access$701(((AdComponentFrameLayout) value), view, i);
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        AdComponentFrameLayout.access$601(((AdComponentFrameLayout) value), z);
    }

    @Override
    public void handleFailure(final Failure failure) {
        // A RemoteException from the listener is logged and not propagated.
        try {
            if (false) {
                throw (RemoteException) null;
            }
            ((FailureListener) this.value).notifyFailure(failure.toInfo());
        } catch (RemoteException e) {
            AdLog.error("", e);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        AdComponentFrameLayout.access$001(((AdComponentFrameLayout) value), layoutParams);
    }

    @Override
    public void setMeasuredDimension(int i, int i2) {
        AdComponentFrameLayout.access$401(((AdComponentFrameLayout) value), i, i2);
    }

    @Override
    public void onReferenceRejected() {
        AdLog.info("Rejecting reference for JS Engine.");
        // The flag chooses between reporting a failure with an IllegalStateException and a plain
        // reject; its stored value must be a Boolean.
        if (((Boolean) Config.instance.flags.get(Flags.rejectionReporting)).booleanValue()) {
            ((EngineReference) this.value).reportFailure("SdkJavascriptFactory.createNewReference.FailureCallback", new IllegalStateException("Unable to create JS engine reference."));
        } else {
            ((EngineReference) this.value).reject();
        }
    }

    @Override
    public Object provide() {
        Node node = (Node) value;
        // Builds a new view over the node's source on each call.
        return new NodeView((Node) node.source, 15);
    }

    @Override
    public void addView(View view) {
        AdComponentFrameLayout.access$901(((AdComponentFrameLayout) value), view);
    }

    @Override
    public void addView(View view, int i) {
        AdComponentFrameLayout.access$1001(((AdComponentFrameLayout) value), view, i);
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams layoutParams) {
        AdComponentFrameLayout.access$1101(((AdComponentFrameLayout) value), view, layoutParams);
    }

    @Override
    public void addView(View view, int i, int i2) {
        AdComponentFrameLayout.access$1201(((AdComponentFrameLayout) value), view, i, i2);
    }

    @Override
    public long size() {
        ByteBuffer buffer = (ByteBuffer) value;
        // For an instance built from a ByteBuffer, this is the slice length, which is the original
        // buffer's remaining bytes, for example 70 for capacity 100 and position 30.
        return buffer.capacity();
    }

    /**
     * Sets only kind; the flag is ignored and value stays null.
     */
    public Delegate(int kind, boolean flag) {
        this.kind = kind;
    }

    public Delegate(Object value, int code) {
        this.kind = code;
        this.value = value;
    }

    public Delegate(ByteBuffer buffer) {
        this.kind = 22;
        // Slicing keeps this view fixed at the caller's position and limit at construction time,
        // so offset 0 in updateDigests is the buffer's position when it was passed in.
        this.value = buffer.slice();
    }

    public Delegate(NativeBridge delegate) {
        this.kind = 25;
        this.value = delegate;

        Context context = null;
        try {
            if (false) {
                throw (RemoteException) null;
            }
            // A NullPointerException or RemoteException while unwrapping is logged and leaves
            // context null, which skips the attach step.
            context = (Context) Wrapper.unwrap(delegate.getContextWrapper());
        } catch (NullPointerException | RemoteException e) {
            AdLog.error("", e);
        }

        if (context != null) {
            ContextHost host = new ContextHost(context);

            try {
                if (false) {
                    throw (RemoteException) null;
                }
                ((NativeBridge) this.value).attach(new Wrapper(host));
            } catch (RemoteException e2) {
                AdLog.error("", e2);
            }
        }
    }

    public Delegate(EngineFactory factory, EngineReference reference) {
        this.kind = 27;
        this.value = reference;
        // The factory is only checked for null and not kept.
        Objects.requireNonNull(factory);
    }

    public Delegate(View view) {
        this.kind = 15;
        // The controller type depends on the SDK level: API 30 and above takes the first branch,
        // and lower levels wrap the view in LegacyInsetsController.
        if (Build.VERSION.SDK_INT >= 30) {
            androidx.core.view.a controller = new androidx.core.view.a(view, 12);
            controller.i = view;
            this.value = controller;
        } else {
            this.value = new LegacyInsetsController(view, 12);
        }
    }

    public Delegate(TextView delegate) {
        this.kind = 9;
        this.value = new TextViewHelper(delegate);
    }

    /**
     * The first object is dropped; only the second is stored.
     */
    public Delegate(int kind, Object first, Object second) {
        this.kind = kind;
        this.value = second;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable is thrown as is, and callers can write throw rethrow(...) to end the
        // path.
        throw (T) thrown;
    }
}
