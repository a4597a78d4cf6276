/*
 * One suspend-lambda class carries nine small tasks, picked by the variant number set at
 * construction. create makes a fresh instance of the same variant for each new completion and
 * keeps the captured value. For variants 4, 5 and 7 it also keeps the current target; for the
 * others it binds the incoming argument as target. invoke then runs invokeSuspend on that fresh
 * instance at once with the unit value. Each branch of invokeSuspend does its work in one step:
 * read an HTTP body, compare state versions, register a lifecycle observer, write a telemetry
 * snapshot, post logs, test requested keys against a store, forward a config change, or insert a
 * config entry.
 */
package dorsavan.ads;

import adsmanager.core.WildlifeAdsManager;
import adsmanager.core.configuration.WildAdsConfig;
import adsmanager.core.telemetry.OtlpAdsTelemetry;
import adsmanager.core.telemetry.TelemetrySnapshot;
import adsmanager.core.telemetry.TelemetrySpool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class AdsTelemetryCoroutine extends SuspendLambdaBase implements BinaryFunction {
    /**
     * The object the task acts on: the argument bound by create, or for variants 4, 5 and 7 the
     * object given to the two-value constructor.
     */
    public Object target;
    /**
     * Value fixed at construction and passed unchanged to each instance that create makes.
     */
    public final Object captured;
    /**
     * Selects the branch in create, invoke and invokeSuspend; create maps any number other than
     * 0–7 to variant 8.
     */
    public final int variant;

    public AdsTelemetryCoroutine(Object obj, Object obj2, Continuation2 completion, int i) {
        super(2, completion);
        this.variant = i;
        this.target = obj;
        this.captured = obj2;
    }

    /**
     * Leaves target null, so create must set it before invokeSuspend reads it.
     */
    public AdsTelemetryCoroutine(Object obj, Continuation2 completion, int i) {
        super(2, completion);
        this.variant = i;
        this.captured = obj;
    }

    @Override
    public final Continuation2 create(Object obj, Continuation2 completion) {
        // Variants 4, 5 and 7 ignore obj and copy the current target, so they always act on the
        // object given at construction; every other variant takes obj as its target.
        switch (this.variant) {
            case 0: {
                AdsTelemetryCoroutine coroutine = new AdsTelemetryCoroutine((HttpResult) this.captured, completion, 0);
                coroutine.target = obj;
                return coroutine;
            }
            case 1: {
                AdsTelemetryCoroutine coroutine = new AdsTelemetryCoroutine((StateSnapshot) this.captured, completion, 1);
                coroutine.target = obj;
                return coroutine;
            }
            case 2: {
                AdsTelemetryCoroutine coroutine = new AdsTelemetryCoroutine((LifecycleBoundScope) this.captured, completion, 2);
                coroutine.target = obj;
                return coroutine;
            }
            case 3: {
                AdsTelemetryCoroutine coroutine = new AdsTelemetryCoroutine((StreamSource) this.captured, completion, 3);
                coroutine.target = obj;
                return coroutine;
            }
            case 4:
                return new AdsTelemetryCoroutine((TelemetrySpool) this.target, (TelemetrySnapshot) this.captured, completion, 4);
            case 5:
                return new AdsTelemetryCoroutine((OtlpAdsTelemetry) this.target, (String) this.captured, completion, 5);
            case 6: {
                AdsTelemetryCoroutine coroutine = new AdsTelemetryCoroutine((Set) this.captured, completion, 6);
                coroutine.target = obj;
                return coroutine;
            }
            case 7:
                return new AdsTelemetryCoroutine((WildlifeAdsManager) this.target, (WildAdsConfig) this.captured, completion, 7);
            default: {
                AdsTelemetryCoroutine coroutine = new AdsTelemetryCoroutine((ConfigEntry) this.captured, completion, 8);
                coroutine.target = obj;
                return coroutine;
            }
        }
    }

    @Override // dorsavan.ads.BinaryFunction
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        if (i == 0) {
            return ((AdsTelemetryCoroutine) create((TaskScope) obj, (Continuation2) obj2)).invokeSuspend(UnitValue.INSTANCE);
        } else if (i == 1) {
            return ((AdsTelemetryCoroutine) create((StateSnapshot) obj, (Continuation2) obj2)).invokeSuspend(UnitValue.INSTANCE);
        } else {
            if (i == 2) {
                AdsTelemetryCoroutine coroutine = (AdsTelemetryCoroutine) create((TaskScope) obj, (Continuation2) obj2);
                UnitValue unit = UnitValue.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            } else if (i == 3) {
                ((AdsTelemetryCoroutine) create((TaskScope) obj, (Continuation2) obj2)).invokeSuspend(UnitValue.INSTANCE);
                throw null;
            } else if (i == 4) {
                return ((AdsTelemetryCoroutine) create((TaskScope) obj, (Continuation2) obj2)).invokeSuspend(UnitValue.INSTANCE);
            } else {
                if (i == 5) {
                    return ((AdsTelemetryCoroutine) create((TaskScope) obj, (Continuation2) obj2)).invokeSuspend(UnitValue.INSTANCE);
                } else if (i == 6) {
                    return ((AdsTelemetryCoroutine) create((KeyedStore) obj, (Continuation2) obj2)).invokeSuspend(UnitValue.INSTANCE);
                } else if (i != 7) {
                    return ((AdsTelemetryCoroutine) create((ConfigMessage) obj, (Continuation2) obj2)).invokeSuspend(UnitValue.INSTANCE);
                } else {
                    AdsTelemetryCoroutine wildAdsManagerConfigurationChanges = (AdsTelemetryCoroutine) create((TaskScope) obj, (Continuation2) obj2);
                    UnitValue unit2 = UnitValue.INSTANCE;
                    wildAdsManagerConfigurationChanges.invokeSuspend(unit2);
                    return unit2;
                }
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean hasMissingKey = true;
        Object body;
        switch (this.variant) {
            case 0:
                ContinuationUtils.checkResult(obj);
                HttpResult request = (HttpResult) this.captured;
                // Any Throwable from reading the body is wrapped in an ErrorResult inside the
                // Outcome rather than thrown; a null body gives Outcome(null).
                try {
                    HttpBody responseBody = request.body;
                    body = responseBody == null ? null : responseBody.string();
                } catch (Throwable error) {
                    body = new ErrorResult(error);
                }
                return new Outcome(body);
            case 1:
                ContinuationUtils.checkResult(obj);
                StateSnapshot sourceState = (StateSnapshot) this.target;
                // True only for a SettledState whose version is not above the captured one:
                // settled at version 3 against captured 5 gives true, at 6 gives false, and any
                // non-settled state gives false.
                return Boolean.valueOf((sourceState instanceof SettledState) && sourceState.version <= ((StateSnapshot) this.captured).version);
            case 2:
                ContinuationUtils.checkResult(obj);
                LifecycleBoundScope observer = (LifecycleBoundScope) this.captured;
                LifecycleSource lifecycle = observer.lifecycle;
                // Registers the observer only when the lifecycle state is at or past INITIALIZED
                // in the enum order. Otherwise it cancels the scope's cancellable element with no
                // cause, if the context has one.
                if (((LifecycleStateHolder) lifecycle).state.compareTo(LifecycleStage.INITIALIZED) >= 0) {
                    lifecycle.register(observer);
                } else {
                    Cancellable cancellable = (Cancellable) ((TaskScope) this.target).getCoroutineContext().get(ContextKeys.cancellableKey);
                    if (cancellable != null) {
                        cancellable.cancel(null);
                    }
                }
                return UnitValue.INSTANCE;
            case 3:
                ContinuationUtils.checkResult(obj);
                throw null;
            case 4:
                ContinuationUtils.checkResult(obj);
                return ((TelemetrySpool) this.target).write((TelemetrySnapshot) this.captured);
            case 5:
                ContinuationUtils.checkResult(obj);
                OtlpAdsTelemetry otlpAdsTelemetry = (OtlpAdsTelemetry) this.target;
                // The collector URL is read from the telemetry config each time this runs, and the
                // captured string is the body that gets posted.
                return otlpAdsTelemetry.transport.postLogs(otlpAdsTelemetry.config.getCollectorUrl(), (String) this.captured);
            case 6:
                ContinuationUtils.checkResult(obj);
                KeyedStore request2 = (KeyedStore) this.target;
                Set keySet = request2.entries().keySet();
                // The list is sized from the key set by sizeOrDefault, with 10 as the default, and
                // holds each key's string value.
                ArrayList arrayList = new ArrayList(CollectionUtils2.sizeOrDefault(keySet, 10));
                Iterator it = keySet.iterator();
                while (it.hasNext()) {
                    arrayList.add(((StringWrapper) it.next()).value);
                }
                Set other = (Set) this.captured;
                // ALL_KEYS, matched by identity, keeps the result true, and an empty set gives
                // false. Otherwise the result is true as soon as a requested key is missing: store
                // keys {a, b} with request {a, c} gives true, and request {a} gives false.
                if (other != KeySelection.ALL_KEYS) {
                    if (other == null || !other.isEmpty()) {
                        Iterator it2 = other.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                hasMissingKey = false;
                                break;
                            } else if (!arrayList.contains((String) it2.next())) {
                                break;
                            }
                        }
                    } else {
                        hasMissingKey = false;
                    }
                }
                return Boolean.valueOf(hasMissingKey);
            case 7:
                ContinuationUtils.checkResult(obj);
                ((WildlifeAdsManager) this.target).getMediation$core_release().onConfigurationChanged((WildAdsConfig) this.captured);
                return UnitValue.INSTANCE;
            default:
                ContinuationUtils.checkResult(obj);
                ConfigMessageBuilder builder = (ConfigMessageBuilder) ((ConfigMessage) this.target).toBuilder();
                // Reads the current entry map before it is modified
                Collections.unmodifiableMap(((ConfigMessage) builder.instance).getEntryMap());
                // The entry is stored under its own key, so it takes the slot of any entry that
                // already has that key.
                ConfigEntry entry = (ConfigEntry) this.captured;
                String key = entry.getKey();
                // Called before the mutable entry map is fetched and written.
                builder.ensureMutable();
                ((ConfigMessage) builder.instance).getMutableEntryMap().put(key, entry);
                return (ConfigMessage) builder.build();
        }
    }
}
