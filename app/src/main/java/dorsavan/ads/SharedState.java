/*
 * Holds one of several unrelated roles in a single object: the int variant picks the role, and the
 * four Object slots are read according to it. The roles include an action-mode callback adapter
 * (3), a diagnostics query-parameter builder (6), the consent-preference singleton (0), an HTTP
 * client builder (2), a call dispatcher (default branch), a script scope chain (13), AES and HMAC
 * parameter builders (14, 15), and a few thin forwarders. Each method casts the slots to the types
 * its own role stores. Calling a method on an instance built for a different role therefore fails
 * with a cast or null-pointer exception.
 */
package dorsavan.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.games.internal.zzah;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.InterruptedIOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SharedState implements CompatActionModeCallback, ThrowingTask, InstanceFactory, GoogleApiCall {
    /**
     * Set once by getInstance to the variant-0 consent instance; later calls return it unchanged.
     */
    public static SharedState instance;
    // Selects which role this instance plays; the four slots below are interpreted accordingly.
    public final int variant;
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;

    /**
     * Variant 3 adapts a platform ActionMode.Callback. The third slot caches one wrapped action
     * mode per CompatActionMode, and the fourth maps each internal menu to its wrapped Menu.
     */
    public SharedState(Context context, ActionMode.Callback callback) {
        this.variant = 3;
        this.second = context;
        this.first = callback;
        this.third = new ArrayList();
        this.fourth = new CompactMap();
    }

    /**
     * Variant 6 collects reporting parameters: first is the report URL setting, second the
     * parameter map, third the context and fourth the given string. A LinkedHashMap keeps
     * parameters in insertion order.
     */
    public SharedState(Context context, String str) {
        this.variant = 6;
        this.third = context;
        this.fourth = str;
        this.first = (String) CsiSettings.reportUrl.value();
        LinkedHashMap params = new LinkedHashMap();
        this.second = params;
        params.put("s", "gmob_sdk");
        params.put("v", "3");
        params.put("os", Build.VERSION.RELEASE);
        params.put("api_v", Build.VERSION.SDK);
        Services services = Services.instance;
        DeviceInfo deviceInfo = services.deviceInfo;
        params.put("device", DeviceInfo.deviceModel());
        params.put("app", context.getApplicationContext() != null ? context.getApplicationContext().getPackageName() : context.getPackageName());
        // `true != x ? "0" : "1"` yields "1" when x is true and "0" otherwise; the is_bstar line
        // below uses the same pattern.
        params.put("is_lite_sdk", true != DeviceInfo.isLiteSdk(context) ? "0" : "1");
        NetworkProbe networkProbe = services.networkProbe;
        networkProbe.getClass();
        // The constructor blocks on future.get() until the background probe finishes. Any
        // exception, including an interrupt or a failure inside the task, is reported and the two
        // network fields are omitted; construction still completes.
        Future future = BackgroundExecutors.shared.submit(new NetworkProbeTask(networkProbe, context));
        try {
            NetworkInfo networkInfo = (NetworkInfo) future.get();
            params.put("network_coarse", Integer.toString(networkInfo.coarseType));
            params.put("network_fine", Integer.toString(networkInfo.fineType));
        } catch (Exception e) {
            Services.instance.runtime.reportError("CsiConfiguration.CsiConfiguration", e);
        }
        FlagKey bstarFlag = Flags.REPORT_BSTAR;
        FlagRegistry registry = FlagRegistry.instance;
        FlagValues values = registry.values;
        FlagValues pluginValues = registry.values;
        // is_bstar is added only while the REPORT_BSTAR flag is on.
        if (((Boolean) values.get(bstarFlag)).booleanValue()) {
            Map map = (LinkedHashMap) this.second;
            DeviceInfo currentDeviceInfo = Services.instance.deviceInfo;
            map.put("is_bstar", true != DeviceInfo.isBstar(context) ? "0" : "1");
        }
        // plugin is added only when both plugin flags are on and the runtime's plugin name is not
        // empty.
        if (((Boolean) pluginValues.get(Flags.REPORT_PLUGIN)).booleanValue() && ((Boolean) pluginValues.get(Flags.PLUGIN_INFO)).booleanValue()) {
            Services currentServices = Services.instance;
            if (!TextChecks.isEmpty(currentServices.runtime.pluginName)) {
                ((LinkedHashMap) this.second).put("plugin", currentServices.runtime.pluginName);
            }
        }
    }

    /**
     * Variant 0 makes second, third and fourth lazy, so the preference listener, consent store and
     * key watcher are built on first obtain(). The context and settings holders are shared across
     * the factories that use them.
     */
    public SharedState(Context context, TimeSource timeSource, AppSettings appSettings, ConsentCallback consentCallback) {
        this.variant = 0;
        this.first = timeSource;
        NullableHolder contextHolder = NullableHolder.of(context);
        NullableHolder settingsHolder = NullableHolder.of(appSettings);
        this.second = LazyProvider.of(new ConsentPrefsFactory(contextHolder, settingsHolder, 0));
        NullableHolder timeSourceHolder = NullableHolder.of(timeSource);
        NullableHolder callbackHolder = NullableHolder.of(consentCallback);
        LazyProvider consentStore = LazyProvider.of(new ConsentStoreFactory(timeSourceHolder, settingsHolder, callbackHolder, 0));
        this.third = consentStore;
        // The watcher factory receives the same lazy consent store as the third slot, so both read
        // one store.
        ConsentStoreProvider storeProvider = new ConsentStoreProvider(timeSourceHolder, consentStore);
        this.fourth = LazyProvider.of(new PrefKeyWatcherFactory(contextHolder, storeProvider, 0));
    }

    /**
     * Stores the four arguments as given, for roles that need no setup: the snapshot call in
     * accept(), the providers in get() and the pipeline task in run().
     */
    public SharedState(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.variant = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    /**
     * Variant 16 keeps the link opener, bundle, context and uri for a later link-opening step; the
     * DeviceInfo argument is not stored.
     */
    public SharedState(DeviceInfo deviceInfo, LinkOpener linkOpener, Bundle bundle, Context context, Uri uri) {
        this.variant = 16;
        this.first = linkOpener;
        this.second = bundle;
        this.third = context;
        this.fourth = uri;
    }

    /**
     * Variant 13 is a child scope. first is the enclosing scope, second the executor shared with
     * it, third the local bindings, and fourth the names that setLocal and assign refuse to
     * change.
     */
    public SharedState(SharedState parent, AppCallCompletionFeed feed) {
        this.variant = 13;
        this.third = new HashMap();
        this.fourth = new HashMap();
        this.first = parent;
        this.second = feed;
    }

    /**
     * Variant 11 feeds buildParams: a slot holder, a request-context provider and an executor.
     */
    public SharedState(SlotHolder slotHolder, RequestContextProvider contextProvider, Executor executor) {
        this.variant = 11;
        this.first = slotHolder;
        this.second = contextProvider;
        this.third = executor;
    }

    /**
     * Variant 17 keeps the field set and given flags, plus two fresh boolean arrays sized to the
     * field count.
     */
    public SharedState(FieldSet fieldSet, boolean[] flags) {
        this.variant = 17;
        this.first = fieldSet;
        this.second = flags;
        int count = fieldSet.count;
        this.third = new boolean[count];
        this.fourth = new boolean[count];
    }

    /**
     * Variant 2 is the client builder: a platform, a converter list and an adapter list, with the
     * base URL null until setBaseUrl. Variants 14 and 15 start with key, IV or tag and hash unset
     * and a default variant in fourth. Variant 7 leaves every slot null.
     */
    public SharedState(int i) {
        this.variant = i;
        switch (i) {
            case 2:
                this.first = CallbackPlatform.current;
                this.third = new ArrayList();
                this.fourth = new ArrayList();
                return;
            case 7:
                return;
            case 14:
                this.first = null;
                this.second = null;
                this.third = null;
                this.fourth = AesVariant.DEFAULT;
                return;
            case 15:
                this.first = null;
                this.second = null;
                this.third = null;
                this.fourth = HmacVariant.DEFAULT;
                return;
            default:
                // Dispatcher queues: second holds calls waiting to run, third holds running async
                // calls, and fourth holds running sync calls. first, the executor, is created
                // lazily in promoteCalls.
                this.second = new ArrayDeque();
                this.third = new ArrayDeque();
                this.fourth = new ArrayDeque();
                return;
        }
    }

    /**
     * The method is synchronized, so concurrent first calls build and register only one instance;
     * later calls return the cached one.
     */
    public static synchronized SharedState getInstance(Context context) {
        SharedState current = SharedState.instance;
        if (current != null) {
            return current;
        }
        Context applicationContext = context.getApplicationContext();
        Flags.initialize(applicationContext);
        Services services = Services.instance;
        AppSettings appSettings = services.runtime.appSettings();
        appSettings.attach(applicationContext);
        // getClass() throws NullPointerException on a null receiver, so these calls act as null
        // checks.
        applicationContext.getClass();
        TimeSource timeSource = services.timeSource;
        timeSource.getClass();
        Class<ConsentCallback> callbackClass = ConsentCallback.class;
        ConsentCallback consentCallback = services.consentCallback;
        Dependencies.checkInstance(callbackClass, consentCallback);
        // The instance is published before its lazy listener is obtained, so the listener is
        // created from the new instance's second slot.
        ConsentPrefsListener listener = (ConsentPrefsListener) ((LazyProvider) (SharedState.instance = new SharedState(applicationContext, timeSource, appSettings, consentCallback)).second).obtain();
        SharedPreferences preferences = listener.preferences;
        // The listener is registered for future changes and then invoked by hand, so values
        // already stored are processed now rather than on their next change.
        preferences.registerOnSharedPreferenceChangeListener(listener);
        listener.onSharedPreferenceChanged(preferences, "gad_has_consent_for_cookies");
        FlagKey tcStringFlag = Flags.USE_TC_STRING;
        FlagRegistry registry = FlagRegistry.instance;
        // Primes either the full TC string or the purpose-consents key, depending on the flag.
        if ((Boolean) registry.values.get(tcStringFlag)) {
            listener.onSharedPreferenceChanged(preferences, "IABTCF_TCString");
        } else {
            listener.onSharedPreferenceChanged(preferences, "IABTCF_PurposeConsents");
        }
        PrefKeyWatcher watcher = (PrefKeyWatcher) ((LazyProvider) SharedState.instance.fourth).obtain();
        FlagKey watchFlag = Flags.WATCH_PREF_KEYS;
        if ((Boolean) registry.values.get(watchFlag)) {
            FlagKey keysFlag = Flags.WATCHED_PREF_KEYS;
            // The flag string is parsed into a key map; each key is watched and one listener
            // receives the whole map.
            HashMap map = DeviceInfo.parseKeyValues((String) registry.values.get(keysFlag));
            for (String key : (Set<String>) map.keySet()) {
                watcher.watch(key);
            }
            PrefKeyListener prefKeyListener = new PrefKeyListener(watcher, map);
            // The listener list is changed while holding the watcher's monitor, matching the
            // watcher's own synchronized methods.
            synchronized (watcher) {
                watcher.listeners.add(prefKeyListener);
            }
        }
        return SharedState.instance;
    }

    /**
     * Each click wraps the internal item with the stored context before passing it to the platform
     * callback.
     */
    @Override
    public final boolean onActionItemClicked2(CompatActionMode mode, MenuItem menuItem) {
        Context context = (Context) this.second;
        return ((ActionMode.Callback) this.first).onActionItemClicked(getMenuHelper(mode), new WrappedMenuItem(context, (InternalMenuItem) menuItem));
    }

    /**
     * Forwards the completion source and the four slots (two strings, metadata change, contents)
     * to zzT. Any throwable, checked ones included, is rethrown unchanged through sneakyThrow.
     */
    @Override
    public final void accept(Object obj, Object obj2) {
        try {
            TaskCompletionSource source = (TaskCompletionSource) obj2;
            ((zzah) obj).zzT(source, (String) this.first, (String) this.second, (SnapshotMetadataChange) this.third, (SnapshotContents) this.fourth);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onDestroyActionMode2(CompatActionMode mode) {
        ((ActionMode.Callback) this.first).onDestroyActionMode(getMenuHelper(mode));
    }

    /**
     * The base URL is accepted only if its last path segment is empty, that is, if the path ends
     * in a slash. A path of /api/ gives segments "api" and "", so it is accepted; /api ends with
     * "api" and is rejected.
     */
    public void setBaseUrl(String str) {
        UrlBuilder builder = new UrlBuilder();
        builder.parse(null, str);
        ParsedUrl url = builder.build();
        ArrayList segments = url.pathSegments;
        if ("".equals(segments.get(segments.size() - 1))) {
            this.second = url;
            return;
        }
        Failures.illegalArgument(url, "baseUrl must end in /: ");
    }

    /**
     * Requires a base URL; otherwise it reports the problem and returns null. Adapter order is
     * caller-added, then built-in, then the executor-backed one. Converter order is built-in
     * first, caller-added next and the default converter last, so the default converter has the
     * lowest priority.
     */
    public ApiClient buildClient() {
        ArrayList converterFactories = (ArrayList) this.third;
        CallbackPlatform platform = (CallbackPlatform) this.first;
        ParsedUrl baseUrl = (ParsedUrl) this.second;
        if (baseUrl == null) {
            com.facebook.c0.l("Base URL required.");
            return null;
        }
        HttpCallFactory callFactory = new HttpCallFactory();
        Executor executor = platform.callbackExecutor();
        ArrayList adapterFactories = new ArrayList((ArrayList) this.fourth);
        ExecutorAdapterFactory executorFactory = new ExecutorAdapterFactory(executor);
        adapterFactories.addAll(Arrays.asList(new AdapterFactory[]{BuiltInAdapterFactory.INSTANCE, executorFactory}));
        // The two extra slots are for the built-in and default converters.
        ArrayList converters = new ArrayList(converterFactories.size() + 2);
        BuiltInConverters builtInConverters = new BuiltInConverters();
        builtInConverters.enabled = true;
        converters.add(builtInConverters);
        converters.addAll(converterFactories);
        DefaultConverterFactory defaultConverterFactory = DefaultConverterFactory.INSTANCE;
        converters.addAll(Collections.singletonList(defaultConverterFactory));
        return new ApiClient(callFactory, baseUrl, Collections.unmodifiableList(converters), Collections.unmodifiableList(adapterFactories), executor);
    }

    /**
     * Removal happens under the lock and throws AssertionError if the call was not queued.
     * promoteCalls then runs outside that block, so freed capacity lets waiting calls start.
     */
    public void finishCall(ArrayDeque arrayDeque, Object obj) {
        synchronized (this) {
            if (!arrayDeque.remove(obj)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
        }
        promoteCalls();
    }

    /**
     * The per-host count drops before removal, so promoteCalls can count this host as having room
     * again.
     */
    public void finishAsync(QueuedCall queuedCall) {
        queuedCall.hostCallCount.decrementAndGet();
        finishCall((ArrayDeque) this.third, queuedCall);
    }

    /**
     * Finds the wrapper by identity, so one CompatActionMode always maps to the same
     * WrappedActionMode. A new wrapper is created and cached only on the first lookup.
     */
    public WrappedActionMode getMenuHelper(CompatActionMode mode) {
        ArrayList helpers = (ArrayList) this.third;
        int size = helpers.size();
        for (int i = 0; i < size; i++) {
            WrappedActionMode helper = (WrappedActionMode) helpers.get(i);
            if (helper != null && helper.wrapped == mode) {
                return helper;
            }
        }
        WrappedActionMode created = new WrappedActionMode((Context) this.second, mode);
        helpers.add(created);
        return created;
    }

    /**
     * Each call pulls fresh values from the four providers and combines them into a new task built
     * with mode 4.
     */
    @Override
    public final Object get() {
        Executor executor = (Executor) ((ValueProvider) this.first).get();
        ServiceHandle handle = (ServiceHandle) ((ValueProvider) this.second).get();
        SourceProvider source = (SourceProvider) ((SourceProvider) this.third).get();
        ServiceHandle otherHandle = (ServiceHandle) ((ValueProvider) this.fourth).get();
        return new CompositeTask(executor, handle, source, otherHandle, 4);
    }

    /**
     * The wrapped Menu is reused for the same internal menu, so onPrepareActionMode sees the
     * wrapper created here.
     */
    @Override
    public final boolean onCreateActionMode(CompatActionMode mode, Menu menu) {
        ActionMode.Callback callback = (ActionMode.Callback) this.first;
        WrappedActionMode menuHelper = getMenuHelper(mode);
        CompactMap menus = (CompactMap) this.fourth;
        Menu wrappedMenu = (Menu) menus.getOrDefault(menu, null);
        if (wrappedMenu == null) {
            wrappedMenu = new WrappedMenu((Context) this.second, (InternalMenu) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onCreateActionMode(menuHelper, wrappedMenu);
    }

    @Override
    public final boolean onPrepareActionMode(CompatActionMode mode, Menu menu) {
        ActionMode.Callback callback = (ActionMode.Callback) this.first;
        WrappedActionMode menuHelper = getMenuHelper(mode);
        CompactMap menus = (CompactMap) this.fourth;
        Menu wrappedMenu = (Menu) menus.getOrDefault(menu, null);
        if (wrappedMenu == null) {
            wrappedMenu = new WrappedMenu((Context) this.second, (InternalMenu) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onPrepareActionMode(menuHelper, wrappedMenu);
    }

    // Moves ready calls to the running queue (at most 64 running, fewer than 5 per host) and executes them.
    public void promoteCalls() {
        byte[] emptyBytes = HttpUtil.EMPTY_BYTES;
        ArrayList executable = new ArrayList();
        synchronized (this) {
            // The scan runs under the dispatcher lock, so the ready and running queues change
            // together.
            Iterator it = ((ArrayDeque) this.second).iterator();
            it.getClass();
            while (it.hasNext()) {
                QueuedCall queuedCall = (QueuedCall) it.next();
                // The limit is checked before each candidate. With 63 running, one more call is
                // promoted and the loop then stops; the remaining calls stay queued.
                if (((ArrayDeque) this.third).size() >= 64) {
                    break;
                }
                // A call whose host already has 5 running is skipped but stays queued, so later
                // calls for other hosts can still pass it.
                if (queuedCall.hostCallCount.get() < 5) {
                    it.remove();
                    queuedCall.hostCallCount.incrementAndGet();
                    executable.add(queuedCall);
                    ((ArrayDeque) this.third).add(queuedCall);
                }
            }
            synchronized (this) {
                ((ArrayDeque) this.third).size();
                ((ArrayDeque) this.fourth).size();
            }
        }
        // The calls are executed after the lock is released, so executor hand-off and failure
        // callbacks never hold the dispatcher monitor.
        int size = executable.size();
        for (int i = 0; i < size; i++) {
            QueuedCall queuedCall = (QueuedCall) executable.get(i);
            ThreadPoolExecutor executor;
            synchronized (this) {
                // The executor is created on first use: zero core threads, an unbounded maximum
                // and a SynchronousQueue. Each task goes to an idle thread or a new one, and idle
                // threads exit after 60 seconds.
                if (((ThreadPoolExecutor) this.first) == null) {
                    TimeUnit timeUnit = TimeUnit.SECONDS;
                    SynchronousQueue<Runnable> synchronousQueue = new SynchronousQueue<>();
                    String str = HttpUtil.clientName + " Dispatcher";
                    NamedThreadFactory threadFactory = new NamedThreadFactory(1, str, false);
                    this.first = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, timeUnit, synchronousQueue, threadFactory);
                }
                executor = (ThreadPoolExecutor) this.first;
                executor.getClass();
            }
            queuedCall.getClass();
            HttpCall call = queuedCall.call;
            SharedState dispatcher = call.client.dispatcher;
            byte[] callEmptyBytes = HttpUtil.EMPTY_BYTES;
            try {
                try {
                    // On success, continue skips the finishAsync below and the call stays in the
                    // running queue.
                    executor.execute(queuedCall);
                    continue;
                } catch (RejectedExecutionException e) {
                    InterruptedIOException rejected = new InterruptedIOException("executor rejected");
                    rejected.initCause(e);
                    call.failWith(rejected);
                    queuedCall.responseCallback.onFailure(call, rejected);
                }
            } catch (Throwable th) {
                call.client.dispatcher.finishAsync(queuedCall);
                throw th;
            }
            call.client.dispatcher.finishAsync(queuedCall);
        }
    }

    /**
     * The child gets this scope as its parent, the same executor, and empty binding and
     * protected-name maps.
     */
    public SharedState createChild() {
        return new SharedState(this, (AppCallCompletionFeed) this.second);
    }

    /**
     * Variant 14 (AES) accepts only 16, 24 or 32 bytes. Other variants store any value; HMAC
     * checks the key size later, in buildHmacParams.
     */
    public void setKeySize(int i) throws InvalidAlgorithmParameterException {
        switch (this.variant) {
            case 14:
                if (i != 16 && i != 24 && i != 32) {
                    throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(i)));
                }
                this.first = Integer.valueOf(i);
                return;
            default:
                this.first = Integer.valueOf(i);
                return;
        }
    }

    /**
     * Executes one value in this scope through the shared executor.
     */
    public ScriptValue evaluate(ScriptValue value) {
        return ((AppCallCompletionFeed) this.second).execute(this, value);
    }

    /**
     * Variant 14 accepts only 12- or 16-byte IVs; other variants store the value as given.
     */
    public void setIvSize(int i) throws GeneralSecurityException {
        switch (this.variant) {
            case 14:
                if (i != 12 && i != 16) {
                    throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", Integer.valueOf(i)));
                }
                this.second = Integer.valueOf(i);
                return;
            default:
                this.second = Integer.valueOf(i);
                return;
        }
    }

    /**
     * Statements run in index order. The first InterruptValue result stops the loop and is
     * returned; an empty list returns UNDEFINED.
     */
    public ScriptValue evaluateAll(StatementList statements) {
        ScriptValue result = ScriptValue.UNDEFINED;
        Iterator iterator = statements.indices();
        while (iterator.hasNext()) {
            int index = ((Integer) iterator.next()).intValue();
            result = ((AppCallCompletionFeed) this.second).execute(this, statements.get(index));
            if (result instanceof InterruptValue) {
                break;
            }
        }
        return result;
    }

    /**
     * Sets the AES tag size to 16 bytes; buildAesParams fails while the tag size is unset.
     */
    public void useSixteenByteTag() {
        this.third = 16;
    }

    /**
     * Looks in this scope first and then up the parent chain. A name found nowhere is reported and
     * null is returned.
     */
    public ScriptValue lookup(String str) {
        HashMap locals = (HashMap) this.third;
        if (locals.containsKey(str)) {
            return (ScriptValue) locals.get(str);
        }
        SharedState parent = (SharedState) this.first;
        if (parent != null) {
            return parent.lookup(str);
        }
        com.facebook.c0.j(StringBuilders.concat(str, " is not defined"));
        return null;
    }

    /**
     * Builds a request config from the current request context and the slot settings. The network
     * type is read again on every call.
     */
    public RequestConfig buildParams() {
        RequestContext requestContext = ((RequestContextProvider) this.second).obtain();
        RequestPayload payload = requestContext.payload;
        String label = requestContext.label;
        FormatInfo format = requestContext.format;
        SlotHolder slotHolder = (SlotHolder) this.first;
        SlotSettings settings = (SlotSettings) slotHolder.settings;
        int coarseType = new NetworkInfoReader(settings.context).read().coarseType;
        return new RequestConfig(payload, label, coarseType, settings.identifier, format);
    }

    /**
     * Checks key size, then IV size, then tag size, and reports the first one missing. The stored
     * tag size is only null-checked and is not passed to AesParameters.
     */
    public AesParameters buildAesParams() {
        Integer keySize = (Integer) this.first;
        if (keySize != null) {
            if (((Integer) this.second) != null) {
                if (((Integer) this.third) != null) {
                    int ivSize = ((Integer) this.second).intValue();
                    ((Integer) this.third).getClass();
                    return new AesParameters(keySize.intValue(), ivSize, (AesVariant) this.fourth);
                }
                Errors.raise("Tag size is not set");
                return null;
            }
            Errors.raise("IV size is not set");
            return null;
        }
        Errors.raise("Key size is not set");
        return null;
    }

    /**
     * The key must be at least 16 bytes and the tag at least 10 bytes and no longer than the hash
     * output. For example, SHA256 with a 32-byte tag passes, while a 33-byte tag throws. The
     * checks run in that order, so a 12-byte key fails before the tag is examined.
     */
    public HmacParameters buildHmacParams() throws GeneralSecurityException {
        Integer keySize = (Integer) this.first;
        if (keySize != null) {
            if (((Integer) this.second) != null) {
                if (((HashType) this.third) != null) {
                    if (keySize.intValue() >= 16) {
                        int tagSize = ((Integer) this.second).intValue();
                        HashType hashType = (HashType) this.third;
                        if (tagSize >= 10) {
                            if (hashType == HashType.SHA1) {
                                if (tagSize > 20) {
                                    throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", Integer.valueOf(tagSize)));
                                }
                            } else if (hashType == HashType.SHA224) {
                                if (tagSize > 28) {
                                    throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", Integer.valueOf(tagSize)));
                                }
                            } else if (hashType == HashType.SHA256) {
                                if (tagSize > 32) {
                                    throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", Integer.valueOf(tagSize)));
                                }
                            } else if (hashType == HashType.SHA384) {
                                if (tagSize > 48) {
                                    throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", Integer.valueOf(tagSize)));
                                }
                            } else if (hashType == HashType.SHA512) {
                                if (tagSize > 64) {
                                    throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", Integer.valueOf(tagSize)));
                                }
                            } else {
                                Errors.raise("unknown hash type; must be SHA256, SHA384 or SHA512");
                                return null;
                            }
                            return new HmacParameters(((Integer) this.first).intValue(), ((Integer) this.second).intValue(), (HmacVariant) this.fourth, (HashType) this.third);
                        }
                        throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", Integer.valueOf(tagSize)));
                    }
                    throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; must be at least 16 bytes", this.first));
                }
                Errors.raise("hash type is not set");
                return null;
            }
            Errors.raise("tag size is not set");
            return null;
        }
        Errors.raise("key size is not set");
        return null;
    }

    /**
     * Binds only in this scope and ignores names listed in the fourth map; a null value removes
     * the binding.
     */
    public void setLocal(String str, ScriptValue value) {
        if (((HashMap) this.fourth).containsKey(str)) {
            return;
        }
        HashMap locals = (HashMap) this.third;
        if (value == null) {
            locals.remove(str);
        } else {
            locals.put(str, value);
        }
    }

    /**
     * If the name is not local and an ancestor defines it, the ancestor's binding is updated. For
     * example, assigning x in a child whose parent defines x changes the parent's x. Otherwise the
     * name is bound locally unless it is protected.
     */
    public void assign(String str, ScriptValue value) {
        HashMap locals = (HashMap) this.third;
        if (!locals.containsKey(str)) {
            SharedState parent = (SharedState) this.first;
            if (parent != null && parent.isDefined(str)) {
                parent.assign(str, value);
                return;
            }
        }
        if (((HashMap) this.fourth).containsKey(str)) {
            return;
        }
        if (value == null) {
            locals.remove(str);
        } else {
            locals.put(str, value);
        }
    }

    /**
     * True when this scope or any ancestor binds the name.
     */
    public boolean isDefined(String str) {
        if (((HashMap) this.third).containsKey(str)) {
            return true;
        }
        SharedState parent = (SharedState) this.first;
        if (parent != null) {
            return parent.isDefined(str);
        }
        return false;
    }

    /**
     * Hands the input, output and callback to the owner's current stage; exceptions from the stage
     * propagate.
     */
    @Override
    public void run() throws PipelineException {
        PipelineOwner owner = (PipelineOwner) this.first;
        RequestInput input = (RequestInput) this.second;
        RequestOutput output = (RequestOutput) this.third;
        StageCallback callback = (StageCallback) this.fourth;
        ((PipelineStage) owner.stage).process(input, output, callback);
    }

    // Rethrows any throwable without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast does nothing and the original throwable is thrown as
        // is.
        throw (T) thrown;
    }
}
