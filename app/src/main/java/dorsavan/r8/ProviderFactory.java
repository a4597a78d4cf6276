/*
 * Builds one of many pipeline objects on demand, choosing what to build by the kind value fixed at
 * construction. Four ValueSource slots hold the dependencies. The constructors store their
 * arguments into those slots in different orders, and each case of get casts the slots back to the
 * types it expects. A constructor and the kinds it is used with must therefore agree on slot
 * placement, or get fails with ClassCastException. Most cases pull dependencies through get or
 * create at call time and construct a new object with new on every call.
 */
package dorsavan.r8;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public final class ProviderFactory implements ValueFactory {
    /**
     * Selects the case in get; values 0 to 18 have their own cases and any other value falls to
     * the default branch.
     */
    public final int kind;
    public final ValueSource first;
    public final ValueSource second;
    public final ValueSource third;
    public final ValueSource fourth;

    /**
     * Stores its arguments straight into first through fourth in parameter order.
     */
    public ProviderFactory(ValueSource source, ValueSource source2, ValueSource source3, ValueSource source4, int i) {
        this.kind = i;
        this.first = source;
        this.second = source2;
        this.third = source3;
        this.fourth = source4;
    }

    /**
     * Rotates its arguments: the cached factory goes to first and the three sources shift to
     * second, third and fourth, so callers pass the cache last.
     */
    public ProviderFactory(ValueSource source, ValueSource source2, ValueFactory factory, CachedFactory cached, int i) {
        this.kind = i;
        this.second = source;
        this.third = source2;
        this.fourth = factory;
        this.first = cached;
    }

    /**
     * Fixed to kind 16, whose case reads third as the context module, fourth as the device-info
     * factory and first and second as cached factories.
     */
    public ProviderFactory(ContextModule contextModule, DeviceInfoFactory deviceInfoFactory, CachedFactory cached, CachedFactory cached2) {
        this.kind = 16;
        this.third = contextModule;
        this.fourth = deviceInfoFactory;
        this.first = cached;
        this.second = cached2;
    }

    /**
     * Fixed to kind 5; the value provider sits in third so case 5 can call getSettings on it, with
     * the three caches in first, second and fourth.
     */
    public ProviderFactory(ValueProvider valueProvider, CachedFactory cached, CachedFactory cached2, CachedFactory cached3) {
        this.kind = 5;
        this.third = valueProvider;
        this.first = cached;
        this.second = cached2;
        this.fourth = cached3;
    }

    /**
     * Fixed to kind 8; case 8 reads second through get for the loader, third for the target, first
     * for the listener and fourth for the load config.
     */
    public ProviderFactory(CachedFactory cached, TargetModule targetModule, CachedFactory cached2, LoadConfigModule loadConfigModule) {
        this.kind = 8;
        this.second = cached;
        this.third = targetModule;
        this.first = cached2;
        this.fourth = loadConfigModule;
    }

    /**
     * Places the two plain factories in third and fourth and the two caches in first and second.
     */
    public ProviderFactory(CachedFactory cached, ValueFactory factory, ValueFactory factory2, CachedFactory cached2, int i) {
        this.kind = i;
        this.first = cached;
        this.third = factory;
        this.fourth = factory2;
        this.second = cached2;
    }

    /**
     * Like the previous constructor but takes a plain source for fourth; the cached factory
     * arguments still go to first and second.
     */
    public ProviderFactory(ValueFactory factory, CachedFactory cached, ValueSource source, CachedFactory cached2, int i) {
        this.kind = i;
        this.third = factory;
        this.first = cached;
        this.fourth = source;
        this.second = cached2;
    }

    /**
     * Used by kind 1; all four slots must hold CachedFactory instances or the casts fail.
     */
    public final DelayedTask buildHo() {
        return new DelayedTask((ScheduledExecutorService) ((CachedFactory) this.first).get(), (TaskScheduler) ((CachedFactory) this.second).get(), (AdConfigStore) ((CachedFactory) this.third).get(), (ErrorReporter) ((CachedFactory) this.fourth).get());
    }

    /**
     * Used by kind 14; the trailing 0 passed to SignalTask matches the other extractor-based
     * cases, whereas kind 15 passes 1 together with a gate.
     */
    public final SignalTask buildLx() {
        return new SignalTask((TaskGraph) ((CachedFactory) this.first).get(), (TaskExecutor) this.second.get(), (EventExtractor) this.third.get(), (SignalSource) ((ValueFactory) this.fourth).get(), 0);
    }

    @Override
    public final Object get() {
        switch (kind) {
            // Starts the GENERATE_SIGNALS stage with the request payload and chains the transform.
            // It passes the integer value of the signals timeout flag to withTimeout, then
            // registers a callback wrapping the listener on the background executor. The future is
            // returned at once.
            case 0: {
                TaskGraph graph = (TaskGraph) ((CachedFactory) this.first).get();
                ParserModule module = (ParserModule) this.third;
                TaskExecutor executor = TaskExecutors.BACKGROUND;
                GamesErrors.checkNotNull(executor);
                SignalConfig config = ((ComponentFactory) module.component).create();
                SignalTransform transform = new SignalTransform(0, executor, config);
                SignalRequest request = ((SignalRequestFactory) this.fourth).create();
                SignalsListener listener = (SignalsListener) ((CachedFactory) this.second).get();
                TaskBuilder builder = graph.start(TaskStage.GENERATE_SIGNALS, request.getPayload()).then(transform);
                Flag flag = Flags.SIGNALS_TIMEOUT;
                TaskFuture future = builder.withTimeout(((Integer) FlagStore.INSTANCE.values.get(flag)).intValue()).build();
                ResultCallback3 callback = new ResultCallback3(listener, 19);
                future.addListener(new FutureCallbackRunnable(0, future, callback), executor);
                return future;
            }
            case 1:
                return buildHo();
            // Returns null when the scheduled-producer flag is false, so consumers of kind 2 must
            // handle a null result.
            case 2: {
                BackgroundService service = ((BackgroundServiceFactory) this.third).get();
                ScheduledExecutorService scheduledService = (ScheduledExecutorService) ((CachedFactory) this.first).get();
                TimeSource timeSource = ((TimeSourceFactory) this.fourth).create();
                AppEnvironment environment = (AppEnvironment) ((CachedFactory) this.second).get();
                Flag flag = Flags.SCHEDULED_PRODUCER_ENABLED;
                return ((Boolean) FlagStore.INSTANCE.values.get(flag)).booleanValue() ? new ScheduledProducer(service, scheduledService, timeSource, environment) : null;
            }
            // Kinds 3, 7 and 11 differ only in the options type read from the app module and the
            // index given to OptionsSignalSource (0, 1 and 2); kind 4 uses a web options source
            // that takes no index.
            case 3: {
                TaskGraph graph = (TaskGraph) ((CachedFactory) this.first).get();
                TaskExecutor executor = (TaskExecutor) this.second.get();
                AppModule appModule = (AppModule) this.third;
                OptionsSignalSource source = new OptionsSignalSource((Context) appModule.contextSource.get(), (PrimaryOptions) appModule.options.value, 0);
                SignalExtractor extractor = ((ExtractorFactory) this.fourth).create();
                return new SignalTask(graph, executor, extractor, source, 0);
            }
            case 4: {
                TaskGraph graph = (TaskGraph) ((CachedFactory) this.first).get();
                TaskExecutor executor = (TaskExecutor) this.second.get();
                AppModule appModule = (AppModule) this.third;
                WebOptionsSignalSource source = new WebOptionsSignalSource((Context) appModule.contextSource.get(), (WebOptions) appModule.options.value);
                SignalExtractor extractor = ((ExtractorFactory) this.fourth).create();
                return new SignalTask(graph, executor, extractor, source, 0);
            }
            case 5:
                return new RequestPipeline(((ValueProvider) this.third).getSettings(), (RequestHandler) ((CachedFactory) this.first).get(), (ResponseHandler) ((CachedFactory) this.second).get(), (ErrorHandler) ((CachedFactory) this.fourth).get());
            case 6:
                // Constructor argument order differs from slot order: second supplies the
                // environment, third the store, fourth the key and first the string.
                return new CacheLoader((AppEnvironment) this.second.get(), (CacheStore) this.third.get(), ((CacheKeyFactory) this.fourth).create(), (String) ((CachedFactory) this.first).get());
            case 7: {
                TaskGraph graph = (TaskGraph) ((CachedFactory) this.first).get();
                TaskExecutor executor = (TaskExecutor) this.second.get();
                AppModule appModule = (AppModule) this.third;
                OptionsSignalSource source = new OptionsSignalSource((Context) appModule.contextSource.get(), (NativeOptions) appModule.options.value, 1);
                SignalExtractor extractor = ((ExtractorFactory) this.fourth).create();
                return new SignalTask(graph, executor, extractor, source, 0);
            }
            case 8: {
                // Target and config pass through checkNotNull before use; the listener taken from
                // first does not.
                AdLoader loader = (AdLoader) this.second.get();
                LoadTarget target = (LoadTarget) ((TargetModule) this.third).holder.target;
                GamesErrors.checkNotNull(target);
                LoadListener listener = (LoadListener) ((CachedFactory) this.first).get();
                LoadConfig config = (LoadConfig) ((LoadConfigModule) this.fourth).source.get();
                GamesErrors.checkNotNull(config);
                return new LoadTask(loader, target, listener, config);
            }
            case 9:
                // Kind 9 reads first as a context module rather than a cache, so it needs a
                // constructor that puts a ContextModule in first, such as the four-source one.
                return new ParserTask(((ContextModule) this.first).getContext(), ((ParserModule) this.second).createParser(), ((ResponseParserFactory) this.third).create(), (ParseCache) ((ParseCacheFactory) this.fourth).get());
            case 10:
                // The label is read directly from the value provider's request context, bypassing
                // its get method.
                String str = (String) ((ValueProvider) this.first).source.label;
                ParseCache cache = (ParseCache) ((ParseCacheFactory) this.second).get();
                RequestParser parser = ((ParserModule) this.third).createParser();
                TaskMonitor monitor = (TaskMonitor) this.fourth.get();
                return new LabeledParserTask(str, cache, parser, monitor);
            case 11: {
                TaskGraph graph = (TaskGraph) ((CachedFactory) this.first).get();
                TaskExecutor executor = (TaskExecutor) this.second.get();
                AppModule appModule = (AppModule) this.third;
                OptionsSignalSource source = new OptionsSignalSource((Context) appModule.contextSource.get(), (QueryOptions) appModule.options.value, 2);
                SignalExtractor extractor = ((ExtractorFactory) this.fourth).create();
                return new SignalTask(graph, executor, extractor, source, 0);
            }
            case 12:
                return new SessionTask((SessionStore) ((CachedFactory) this.first).get(), (TaskMonitor) ((CachedFactory) this.second).get(), ((ContextModule) this.third).getContext(), ((BackgroundServiceFactory) this.fourth).get());
            case 13:
                return new StorageTask(((ContextModule) this.third).getContext(), (StorageAccess) ((CachedFactory) this.first).get(), (StorageCodec) this.fourth.get(), (TaskMonitor) ((CachedFactory) this.second).get());
            case 14:
                return buildLx();
            case 15: {
                TaskGraph graph = (TaskGraph) ((CachedFactory) this.first).get();
                TaskExecutor executor = (TaskExecutor) this.second.get();
                SignalGate gate = (SignalGate) ((GateModule) this.third).holder.gate;
                // Uses a gate in place of an extractor and an IndexedSignalSource with index 3,
                // and passes 1 rather than 0 as the last SignalTask argument.
                IndexedSignalSource source = new IndexedSignalSource((NativeOptions) ((OptionsModule) this.fourth).holder.options, 3);
                return new SignalTask(graph, executor, gate, source, 1);
            }
            case 16:
                // A new Threshold is created on each call rather than taken from a slot.
                return new SessionReporter(((ContextModule) this.third).getContext(), ((DeviceInfoFactory) this.fourth).create(), (AdSession) ((CachedFactory) this.first).get(), new Threshold(18), (EventLog) ((CachedFactory) this.second).get());
            case 17:
                return new ReportTask((ReportQueue) ((CachedFactory) this.first).get(), ((TimeSourceFactory) this.third).create(), ((ContextModule) this.fourth).getContext(), (AppEnvironment) ((CachedFactory) this.second).get());
            case 18:
                // Three slots are wrapped with CachedFactory.lazy rather than read now, while the
                // executor is read immediately from the holder in fourth.
                return new SyncTask(CachedFactory.lazy((LinkedFactory) this.second), CachedFactory.lazy((LinkedFactory) this.third), (ExecutorService) ((NullableHolder) this.fourth).value, CachedFactory.lazy((CachedFactory) this.first));
            default: {
                // Taken for every kind not matched above; fourth is read as the scanner component,
                // whose settings supply the primary and secondary values, while first to third are
                // passed as lazy wrappers.
                CachedFactory thirdFactory = (CachedFactory) this.third;
                CachedFactory secondFactory = (CachedFactory) this.second;
                LazyValue firstLazy = CachedFactory.lazy((CachedFactory) this.first);
                LazyValue secondLazy = CachedFactory.lazy(secondFactory);
                LazyValue thirdLazy = CachedFactory.lazy(thirdFactory);
                ScannerComponent component = (ScannerComponent) this.fourth.get();
                return new ScannerWrapper(firstLazy, secondLazy, thirdLazy, component.getSettings().getPrimary(), component.getSettings().getSecondary());
            }
        }
    }
}
