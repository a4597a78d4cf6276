/*
 * Tracks cached and shown eCPM values per ad type and turns them into a bid floor for each load
 * attempt. The record methods keep running counts, totals and last values, persist the latest
 * values for the next session, and append shown values to a bounded per-type history.
 * calculateBidFloor reads the current per-type config, picks a base eCPM by the configured
 * calculation, derives a floor from it by the dynamic or corridor algorithm for the given retry,
 * and raises that floor to a percentile floor taken from the history. onConfigurationChanged swaps
 * the whole config map, and onLoadStrategyResolved decides what AUTO base calculation means.
 */
package adsmanager.core.internal;

import adsmanager.core.analytics.BidFloorParams;
import adsmanager.core.api.AdType;
import adsmanager.core.configuration.BaseEcpmCalculation;
import adsmanager.core.configuration.BidFloorAlgorithm;
import adsmanager.core.configuration.BidFloorConfig;
import adsmanager.core.configuration.CacheStrategy;
import adsmanager.core.configuration.CorridorsBidFloorConfig;
import adsmanager.core.configuration.DefaultBaseEcpmConfig;
import adsmanager.core.configuration.DynamicBidFloorConfig;
import adsmanager.core.configuration.EcpmUserFloorConfig;
import adsmanager.core.configuration.PreviousSessionFallback;
import adsmanager.core.configuration.StaticEcpmFallbackConfig;
import adsmanager.core.configuration.WildAdsConfig;


import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import java.util.Locale;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;

/**
 * State is split across three guards: the six running-stat maps are concurrent maps whose count
 * and total pairs are updated under the count map's monitor, the eCPM history is guarded by
 * historyLock, and the previous-session caches by previousSessionLock. The config map and load
 * strategy are volatile fields that are replaced, never mutated.
 */
public final class BidFloorCalculator implements IBidFloorCalculator {
    /**
     * Null until onLoadStrategyResolved runs; only HYBRID changes how AUTO resolves.
     */
    private volatile CacheStrategy loadStrategy;
    /**
     * Separate flag because a missing stored value is cached as 0.0 and must not trigger a reload.
     */
    private boolean previousSessionAnyTypeLoaded;
    private double previousSessionAnyTypeShown;
    private final EcpmUserFloorStore ecpmUserFloorStore;
    private final LastSessionEcpmStore lastSessionEcpmStore;
    private final Function0 regionProvider;
    /**
     * Replaced as a whole map by onConfigurationChanged, so a reader sees either the old or the
     * new set of configs, never a mix.
     */
    private volatile Map<AdType, BidFloorEntry> bidFloorConfigs;
    /**
     * Running totals and counts give the means, e.g. totals 5.0 over count 2 mean 2.5; the
     * last-value maps hold only the most recent eCPM.
     */
    private Map<AdType, Double> cachedAdEcpmTotal;
    private Map<AdType, Integer> cachedAdEcpmCount;
    private Map<AdType, Double> lastCachedAdEcpm;
    private Map<AdType, Double> shownAdEcpmTotal;
    private Map<AdType, Integer> shownAdEcpmCount;
    private Map<AdType, Double> lastShownAdEcpm;
    private final Object historyLock;
    /**
     * Filled lazily from ecpmUserFloorStore; a type is in historyLoaded once its stored list has
     * been read.
     */
    private final Map<AdType, List<Double>> ecpmHistory;
    private final Set<AdType> historyLoaded;
    private final Object previousSessionLock;
    /**
     * Previous-session values are read from lastSessionEcpmStore at most once per type and kept
     * here, with missing values stored as 0.0.
     */
    private final Map<AdType, Double> previousSessionShown;
    private final Map<AdType, Double> previousSessionCached;
    private final Set<AdType> previousSessionLoaded;

    public BidFloorCalculator() {
        // Mask 7 sets bits 1, 2 and 4, so all three collaborators get their defaults.
        this(null, null, null, 7, null);
    }

    public BidFloorCalculator(EcpmUserFloorStore ecpmUserFloorStore, LastSessionEcpmStore lastSessionEcpmStore,
            Function0 regionProvider) {
        this.ecpmUserFloorStore = ecpmUserFloorStore;
        this.lastSessionEcpmStore = lastSessionEcpmStore;
        this.regionProvider = regionProvider;
        Iterable<AdType> entries = AdType.getEntries();
        // Sizes the map for the number of ad types, with at least 16 buckets.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10));
        Map<AdType, BidFloorEntry> map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (AdType adType : entries) {
            // Every type starts with a disabled, non-overridden config, so calculateBidFloor
            // returns null until a configuration arrives.
            map.put(adType,
                    new BidFloorEntry(new BidFloorConfig(false),
                    false));
        }
        bidFloorConfigs = map;
        cachedAdEcpmTotal = new ConcurrentHashMap<>();
        cachedAdEcpmCount = new ConcurrentHashMap<>();
        lastCachedAdEcpm = new ConcurrentHashMap<>();
        shownAdEcpmTotal = new ConcurrentHashMap<>();
        shownAdEcpmCount = new ConcurrentHashMap<>();
        lastShownAdEcpm = new ConcurrentHashMap<>();
        historyLock = new Object();
        ecpmHistory = new LinkedHashMap<>();
        historyLoaded = new LinkedHashSet<>();
        previousSessionLock = new Object();
        previousSessionShown = new LinkedHashMap<>();
        previousSessionCached = new LinkedHashMap<>();
        previousSessionLoaded = new LinkedHashSet<>();
    }

    /**
     * Each set bit of {@code defaultsMask} replaces the matching argument with its default:
     * in-memory stores and the device locale's country as region.
     */
    public BidFloorCalculator(EcpmUserFloorStore ecpmUserFloorStore, LastSessionEcpmStore lastSessionEcpmStore,
            Function0 regionProvider, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 selects the floor store, bit 2 the last-session store and bit 4 the region
        // provider; the default provider reads the locale on every call, not once at construction.
        this((defaultsMask & 1) != 0 ? new InMemoryEcpmUserFloorStore() : ecpmUserFloorStore,
                (defaultsMask & 2) != 0 ? new InMemoryLastSessionEcpmStore() : lastSessionEcpmStore,
                (defaultsMask & 4) != 0 ? () -> Locale.getDefault().getCountry() : regionProvider);
    }

    /**
     * Country of the default locale, or null when it is blank.
     */
    private static final String resolveCountryCode() {
        String country = Locale.getDefault().getCountry();
        // Blank country values become null so callers do not get a blank region.
        if (!StringsKt.isBlank(country)) {
            return country;
        }
        return null;
    }

    /**
     * Unlike the default region provider, this returns null rather than a blank string.
     */
    public static String getCountryCode() {
        return resolveCountryCode();
    }

    /**
     * Appends the impression eCPM to the per-type history and persists it,
     * dropping the oldest values beyond the configured list size.
     */
    private final void appendToUserFloorHistory(AdType adType, double ecpm) {
        // History is only kept while the per-player floor is enabled for this type.
        EcpmUserFloorConfig ecpmUserFloorConfig = configFor$core_release(adType).getEcpmUserFloorConfig();
        if (!ecpmUserFloorConfig.getEnabled()) {
            return;
        }
        // A list size of zero or below still keeps the latest value; e.g. size 3 with [1, 2, 3]
        // plus 4 trims to [2, 3, 4].
        int listSize = Math.max(1, ecpmUserFloorConfig.getListSize());
        // The load, append, trim and save run under one lock so concurrent impressions cannot lose
        // or reorder entries.
        synchronized (historyLock) {
            List<Double> list = ensureLoaded(adType);
            list.add(Double.valueOf(ecpm));
            while (list.size() > listSize) {
                list.remove(0);
            }
            // Saves a snapshot rather than the in-memory list, which later appends keep changing.
            ecpmUserFloorStore.save(adType, CollectionsKt.toList(list));
        }
    }

    /**
     * All candidate values are computed up front, with missing entries read as 0 and means falling
     * back to 0 when the count is 0; e.g. cached eCPMs 2.0 and 4.0 give last 4.0 and mean 3.0. The
     * switch then returns the one chosen by the effective calculation.
     */
    private final double calculateBaseEcpm(AdType adType) {
        Double lastCached = lastCachedAdEcpm.get(adType);
        double meanImpressionEcpm = 0.0;
        double lastCachedEcpm;
        if (lastCached != null) {
            lastCachedEcpm = lastCached;
        } else {
            lastCachedEcpm = 0.0;
        }
        Integer cachedCountValue = cachedAdEcpmCount.get(adType);
        int impressionCount = 0;
        int cachedCount;
        if (cachedCountValue != null) {
            cachedCount = cachedCountValue;
        } else {
            cachedCount = 0;
        }
        double meanCachedEcpm;
        if (cachedCount > 0) {
            Double cachedTotal = cachedAdEcpmTotal.get(adType);
            meanCachedEcpm = (cachedTotal != null ? cachedTotal.doubleValue() : 0.0) / cachedCount;
        } else {
            meanCachedEcpm = 0.0;
        }
        Double lastShown = lastShownAdEcpm.get(adType);
        double lastImpressionEcpm;
        if (lastShown != null) {
            lastImpressionEcpm = lastShown;
        } else {
            lastImpressionEcpm = 0.0;
        }
        Integer impressionCountValue = shownAdEcpmCount.get(adType);
        if (impressionCountValue != null) {
            impressionCount = impressionCountValue;
        }
        if (impressionCount > 0) {
            Double impressionTotal = shownAdEcpmTotal.get(adType);
            if (impressionTotal != null) {
                meanImpressionEcpm = impressionTotal;
            }
            meanImpressionEcpm /= (double) impressionCount;
        }
        BaseEcpmCalculation calculation = effectiveBaseEcpmCalculation$core_release(adType);
        switch (calculation) {
            // AUTO has already been resolved away by effectiveBaseEcpmCalculation, but shares the
            // last-cached branch.
            case AUTO:
            case LAST_CACHED_AD:
                return lastCachedEcpm;
            case MEAN_CACHED_ADS:
                return meanCachedEcpm;
            case LAST_IMPRESSION_AD:
                return lastImpressionEcpm;
            case MEAN_IMPRESSION_ADS:
                return meanImpressionEcpm;
            case DEFAULT:
                // DEFAULT walks a fallback chain instead of returning a single statistic.
                return resolveDefaultBaseEcpm(adType, lastImpressionEcpm, lastCachedEcpm);
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /**
     * Per-player floor from the eCPM history. For interstitials the lower of the
     * interstitial and rewarded floors is used, with a missing floor counted as 0.
     */
    private final Double computePlayerValueFloor(AdType adType) {
        EcpmUserFloorConfig cfg = configFor$core_release(adType).getEcpmUserFloorConfig();
        if (!cfg.getEnabled()) {
            return null;
        }
        // Returns null only when the computer returns null, e.g. with too little history.
        Double iFloor = playerValueFloorFor(adType, cfg);
        if (adType != AdType.INTERSTITIAL) {
            return iFloor;
        }
        // The rewarded history is evaluated with the interstitial's floor settings; e.g.
        // interstitial floor 1.5 and no rewarded floor give min(1.5, 0) = 0.
        Double rFloor = playerValueFloorFor(AdType.REWARDED, cfg);
        return Math.min(iFloor != null ? iFloor.doubleValue() : 0.0, rFloor != null ? rFloor.doubleValue() : 0.0);
    }

    /**
     * Loads the stored history of the ad type once and caches it in memory.
     * Callers must hold {@code historyLock}.
     */
    private final List<Double> ensureLoaded(AdType adType) {
        // add returns true only the first time, so the store is read once per type per instance.
        if (historyLoaded.add(adType)) {
            // Copied into an ArrayList so appends and trims do not touch the stored collection.
            Collection stored = (Collection) ecpmUserFloorStore.load(adType);
            ecpmHistory.put(adType, new ArrayList<Double>(stored));
        }
        List<Double> history = ecpmHistory.get(adType);
        if (history == null) {
            history = new ArrayList<>();
            ecpmHistory.put(adType, history);
        }
        return history;
    }

    /**
     * Returns the index of the first floor in {@code floors} that is strictly less
     * than {@code baseEcpm}, or the size of {@code floors} when there is none.
     */
    private final int findFirstSmallerBidFloor(List<Double> floors, double baseEcpm) {
        Iterator<Double> iterator = floors.iterator();
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            // E.g. floors [5, 3, 1] with base 4 stop at index 1; base 0.5 runs off the end and
            // yields 3.
            if (baseEcpm > ((Number) iterator.next()).doubleValue()) {
                break;
            }
            index++;
        }
        if (index == -1) {
            return floors.size();
        }
        return index;
    }

    /**
     * Percentile floor over this type's history; e.g. a configured percentile of 150 becomes 1.0
     * and 30 becomes 0.3, and a minimum history of 0 becomes 1.
     */
    private final Double playerValueFloorFor(AdType adType, EcpmUserFloorConfig cfg) {
        List list;
        synchronized (historyLock) {
            // Takes a copy under the lock so the floor computation runs outside it without seeing
            // concurrent appends.
            list = CollectionsKt.toList(ensureLoaded(adType));
        }
        // Percentile is capped at 100 and passed as a fraction.
        return EcpmUserFloorComputer.INSTANCE.computeFloor(list, RangesKt.coerceAtMost(cfg.getPercentile(), 100) / 100.0,
                Math.max(1, cfg.getMinHistory()), cfg.getMinShowPercentage());
    }

    /** Last stored impression eCPM across all ad types, loaded once. */
    private final double previousSessionAnyType() {
        double anyTypeShown;
        synchronized (previousSessionLock) {
            if (!previousSessionAnyTypeLoaded) {
                Double stored = lastSessionEcpmStore.loadShownAnyType();
                this.previousSessionAnyTypeShown = stored != null ? stored.doubleValue() : 0.0;
                previousSessionAnyTypeLoaded = true;
            }
            anyTypeShown = this.previousSessionAnyTypeShown;
        }
        return anyTypeShown;
    }

    /**
     * Previous-session base eCPM picked by the configured fallback and scaled by the
     * multiplier when it is positive.
     */
    private final double previousSessionBaseEcpm(AdType adType) {
        DefaultBaseEcpmConfig cfg = configFor$core_release(adType).getDefaultBaseEcpmConfig();
        PreviousSessionFallback previousSessionFallback = cfg.getPreviousSessionFallback();
        double raw;
        switch (previousSessionFallback) {
            case NONE:
                return 0.0;
            case LAST_IMPRESSION:
                // The pair's first value is the previous session's shown eCPM, the second its
                // cached eCPM.
                raw = ((Number) previousSessionEcpm(adType).getFirst()).doubleValue();
                break;
            case LAST_CACHED:
                raw = ((Number) previousSessionEcpm(adType).getSecond()).doubleValue();
                break;
            case LAST_IMPRESSION_ANY_TYPE:
                raw = previousSessionAnyType();
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        Double multiplier = cfg.getPreviousSessionMultiplier();
        // A zero, negative or NaN multiplier is ignored; e.g. raw 2.0 with multiplier 1.5 gives
        // 3.0, with 0 it gives 2.0.
        if (!(multiplier.doubleValue() > 0.0)) {
            multiplier = null;
        }
        return raw * (multiplier != null ? multiplier.doubleValue() : 1.0);
    }

    /** Shown and cached eCPM of the previous session, loaded once per ad type. */
    private final Pair previousSessionEcpm(AdType adType) {
        Pair pair;
        synchronized (previousSessionLock) {
            // The first call for a type loads both values together; later calls read only the
            // in-memory maps.
            boolean firstLoad = previousSessionLoaded.add(adType);
            double missing = 0.0;
            if (firstLoad) {
                Double shown = lastSessionEcpmStore.loadShown(adType);
                previousSessionShown.put(adType, shown != null ? shown.doubleValue() : 0.0);
                Double cached = lastSessionEcpmStore.loadCached(adType);
                previousSessionCached.put(adType, cached != null ? cached.doubleValue() : 0.0);
            }
            // Returns (shown, cached), each defaulting to 0.
            Double shown;
            Double cached;
            pair = new Pair((shown = this.previousSessionShown.get(adType)) != null ? shown.doubleValue() : 0.0,
                    (cached = this.previousSessionCached.get(adType)) != null ? cached.doubleValue() : missing);
        }
        return pair;
    }

    /**
     * Current impression, then current cached, then previous session, then the
     * static region eCPM.
     */
    private final double resolveDefaultBaseEcpm(AdType adType, double lastImpressionEcpm, double lastCachedEcpm) {
        // A value of 0 counts as absent here, so a recorded eCPM of 0 falls through to the next
        // source; e.g. impression 0 and cached 1.2 yield 1.2.
        if (lastImpressionEcpm > 0.0) {
            return lastImpressionEcpm;
        }
        if (lastCachedEcpm > 0.0) {
            return lastCachedEcpm;
        }
        double previousSessionBaseEcpm = previousSessionBaseEcpm(adType);
        if (previousSessionBaseEcpm > 0.0) {
            return previousSessionBaseEcpm;
        }
        return staticRegionEcpm(adType);
    }

    /**
     * Static eCPM for the current region, or the configured default. Returns 0
     * when the static fallback is disabled.
     */
    private final double staticRegionEcpm(AdType adType) {
        StaticEcpmFallbackConfig cfg = configFor$core_release(adType).getDefaultBaseEcpmConfig()
                .getStaticEcpmFallbackConfig();
        if (!cfg.getEnabled()) {
            return 0.0;
        }
        // The provider is called on every lookup, so region changes take effect without
        // reconfiguring.
        String rawRegion = (String) regionProvider.invoke();
        String region = null;
        if (rawRegion != null) {
            // Upper-cased with Locale.ROOT so the device locale cannot alter letters; byRegion
            // keys only match in upper case.
            String upperRegion = rawRegion.toUpperCase(Locale.ROOT);
            if (!StringsKt.isBlank(upperRegion)) {
                region = upperRegion;
            }
        }
        if (region != null) {
            Double regionEcpm = (Double) cfg.getByRegion().get(region);
            if (regionEcpm != null) {
                return regionEcpm;
            }
        }
        // Used when the region is null, blank or not listed.
        return cfg.getDefaultEcpm();
    }

    /**
     * Final floor is the larger of the algorithm's floor and the per-player floor.
     */
    @Override
    public Pair<Double, Double> calculateBidFloor(AdType adType, int retry) {
        BidFloorConfig config = configFor$core_release(adType);
        // Null means no floor should be applied for this type.
        if (!config.getEnabled()) {
            return null;
        }
        BidFloorAlgorithm algorithm = config.getAlgorithm();
        Pair<Double, Double> floors;
        switch (algorithm) {
            case DYNAMIC:
                floors = calculateBidFloorDynamic$core_release(adType, retry);
                break;
            case CORRIDORS:
                floors = calculateBidFloorCorridors$core_release(adType, retry);
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        double baseEcpm = ((Number) floors.getFirst()).doubleValue();
        double segmentFloor = ((Number) floors.getSecond()).doubleValue();
        Double userFloor = computePlayerValueFloor(adType);
        double userFloorValue = userFloor != null ? userFloor.doubleValue() : 0.0;
        // The base eCPM passes through unchanged; e.g. algorithm floor 0.8 and player floor 1.0
        // give 1.0, and once the algorithm yields 0 the player floor alone applies.
        return new Pair<>(baseEcpm, Math.max(segmentFloor, userFloorValue));
    }

    /**
     * Picks a floor from the corridor list of the configured segment, indexed by retry; e.g.
     * corridor [5, 3, 1], base 4 and start optimization give retry 0 → 3.0, retry 1 → 1.0, retry 2
     * → 0.
     */
    public final Pair<Double, Double> calculateBidFloorCorridors$core_release(AdType adType, int retry) {
        Double noFloor = 0.0;
        CorridorsBidFloorConfig bidFloorCorridorsConfig = configFor$core_release(adType).getCorridorsBidFloorConfig();
        String segment = bidFloorCorridorsConfig.getSegment();
        Map<String, List<Double>> corridors = bidFloorCorridorsConfig.getCorridors();
        boolean optimizeStartIndex = bidFloorCorridorsConfig.getOptimizeStartIndex();
        double baseEcpm = calculateBaseEcpm(adType);
        List<Double> selectedCorridor = corridors.get(segment);
        // An unknown segment yields no floor but still reports the base eCPM.
        if (selectedCorridor == null) {
            return new Pair<>(baseEcpm, noFloor);
        }
        if (optimizeStartIndex) {
            // Skips corridor steps that are not below the base eCPM, so the first attempt already
            // bids under it.
            retry += findFirstSmallerBidFloor(selectedCorridor, baseEcpm);
        }
        // Retries past the end of the corridor fall back to no floor.
        if (retry >= selectedCorridor.size()) {
            return new Pair<>(baseEcpm, noFloor);
        }
        return new Pair<>(baseEcpm, selectedCorridor.get(retry));
    }

    /**
     * The floor shrinks geometrically with each retry; e.g. decay 0.5, gain 1.2, base 2.0 and
     * retry 2 give 0.25 × 2.4 = 0.6, and retries at or beyond maxRetries give 0.
     */
    public final Pair<Double, Double> calculateBidFloorDynamic$core_release(AdType adType, int retry) {
        DynamicBidFloorConfig bidFloorDynamicConfig = configFor$core_release(adType).getDynamicBidFloorConfig();
        double decay = bidFloorDynamicConfig.getDecay();
        double gain = bidFloorDynamicConfig.getGain();
        int maxRetries = bidFloorDynamicConfig.getMaxRetries();
        double baseEcpm = calculateBaseEcpm(adType);
        if (retry >= maxRetries) {
            return new Pair<>(baseEcpm, 0.0);
        }
        // decay^retry * (base * gain)
        return new Pair<>(baseEcpm, Math.pow(decay, retry) * (baseEcpm * gain));
    }

    public final BidFloorConfig configFor$core_release(AdType adType) {
        // Reads the volatile map once; a missing entry or config yields a fresh disabled config,
        // so callers never get null.
        BidFloorEntry entry = bidFloorConfigs.get(adType);
        if (entry != null) {
            BidFloorConfig config = entry.config;
            if (config != null) {
                return config;
            }
        }
        return new BidFloorConfig(false);
    }

    /**
     * AUTO resolves to DEFAULT under the hybrid load strategy and to LAST_CACHED_AD otherwise.
     */
    public final BaseEcpmCalculation effectiveBaseEcpmCalculation$core_release(AdType adType) {
        BaseEcpmCalculation configured = configFor$core_release(adType).getBaseEcpmCalculation();
        if (configured != BaseEcpmCalculation.AUTO) {
            return configured;
        }
        // Before the strategy is resolved the field is null, which also leads to LAST_CACHED_AD.
        if (loadStrategy == CacheStrategy.HYBRID) {
            return BaseEcpmCalculation.DEFAULT;
        }
        return BaseEcpmCalculation.LAST_CACHED_AD;
    }

    @Override
    public BidFloorDebugSnapshot getDebugSnapshot() {
        // Local copy of the volatile map, used only for the overridden flags.
        Map<AdType, BidFloorEntry> bidFloorConfigs = this.bidFloorConfigs;
        Iterable<AdType> entries = AdType.getEntries();
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10));
        Map<AdType, BidFloorAdTypeDebug> perAdType = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (AdType adType : entries) {
            BidFloorConfig cfg = configFor$core_release(adType);
            Integer shownCountValue = shownAdEcpmCount.get(adType);
            int shownCount;
            if (shownCountValue != null) {
                shownCount = shownCountValue;
            } else {
                shownCount = 0;
            }
            Integer cachedCountValue = cachedAdEcpmCount.get(adType);
            int cachedCount;
            if (cachedCountValue != null) {
                cachedCount = cachedCountValue;
            } else {
                cachedCount = 0;
            }
            // Triggers the one-time previous-session load for each type, as a floor calculation
            // would.
            Pair prevSession = previousSessionEcpm(adType);
            double prevSessionShown = ((Number) prevSession.getFirst()).doubleValue();
            double prevSessionCached = ((Number) prevSession.getSecond()).doubleValue();
            boolean enabled = cfg.getEnabled();
            BidFloorEntry configEntry = bidFloorConfigs.get(adType);
            boolean overridden = configEntry != null && configEntry.overridden;
            BaseEcpmCalculation baseEcpmCalculation = cfg.getBaseEcpmCalculation();
            BaseEcpmCalculation effectiveCalculation = effectiveBaseEcpmCalculation$core_release(adType);
            // E.g. "AUTO -> DEFAULT" when resolution changes the configured value, otherwise just
            // the configured name.
            String calculationLabel = baseEcpmCalculation == effectiveCalculation ? String.valueOf(baseEcpmCalculation)
                    : baseEcpmCalculation + " -> " + effectiveCalculation;
            String algorithm = cfg.getAlgorithm().toString();
            String previousSessionFallback = cfg.getDefaultBaseEcpmConfig().getPreviousSessionFallback().toString();
            double previousSessionMultiplier = cfg.getDefaultBaseEcpmConfig().getPreviousSessionMultiplier();
            boolean staticFallbackEnabled = cfg.getDefaultBaseEcpmConfig().getStaticEcpmFallbackConfig().getEnabled();
            Double lastShown = lastShownAdEcpm.get(adType);
            double lastImpressionEcpm = lastShown != null ? lastShown.doubleValue() : 0.0;
            double meanImpressionEcpm;
            if (shownCount > 0) {
                Double shownTotal = shownAdEcpmTotal.get(adType);
                meanImpressionEcpm = (shownTotal != null ? shownTotal.doubleValue() : 0.0) / shownCount;
            } else {
                meanImpressionEcpm = 0.0;
            }
            Double lastCached = lastCachedAdEcpm.get(adType);
            double lastCachedEcpm = lastCached != null ? lastCached.doubleValue() : 0.0;
            double meanCachedEcpm;
            if (cachedCount > 0) {
                Double cachedTotal = cachedAdEcpmTotal.get(adType);
                meanCachedEcpm = (cachedTotal != null ? cachedTotal.doubleValue() : 0.0) / cachedCount;
            } else {
                meanCachedEcpm = 0.0;
            }
            // Goes through the same path as a real floor calculation, including the DEFAULT
            // fallback chain.
            double resolvedBaseEcpm = calculateBaseEcpm(adType);
            perAdType.put(adType,
                    new BidFloorAdTypeDebug(enabled, overridden, calculationLabel, algorithm, previousSessionFallback,
                    previousSessionMultiplier, staticFallbackEnabled, lastImpressionEcpm, shownCount,
                    meanImpressionEcpm, lastCachedEcpm, cachedCount, meanCachedEcpm, prevSessionShown,
                    prevSessionCached, resolvedBaseEcpm));
        }
        Double previousSessionMaxPrice;
        // The region is reported as the provider returns it, not upper-cased, and the any-type
        // value is read from the store directly rather than from the once-loaded cache.
        return new BidFloorDebugSnapshot((String) regionProvider.invoke(),
                (previousSessionMaxPrice = lastSessionEcpmStore.loadShownAnyType()) != null
                        ? previousSessionMaxPrice.doubleValue() : 0.0, perAdType);
    }

    @Override
    public BidFloorParams getParams(AdType adType) {
        // Reports the resolved calculation alongside the config so AUTO shows what it stands for.
        return new BidFloorParams(configFor$core_release(adType), effectiveBaseEcpmCalculation$core_release(adType));
    }

    @Override
    public void onConfigurationChanged(WildAdsConfig config) {
        // Every ad type gets a fresh entry, with the overridden flag set for types listed by the
        // configuration.
        List<AdType> overridden = config.overriddenBidFloorAdTypes();
        Iterable<AdType> entries = AdType.getEntries();
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10));
        Map<AdType, BidFloorEntry> map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (AdType adType : entries) {
            map.put(adType, new BidFloorEntry(config.bidFloorConfigFor(adType), overridden.contains(adType)));
        }
        // A single volatile write publishes the complete new map.
        bidFloorConfigs = map;
    }

    @Override
    public void onLoadStrategyResolved(CacheStrategy loadStrategy) {
        // Only affects how later calls resolve AUTO; stored statistics are kept.
        this.loadStrategy = loadStrategy;
    }

    @Override
    public void recordLatestECPMCached(AdType adType, double ecpm) {
        // Count and total change together under the count map's monitor, e.g. count 2 and total
        // 5.0 plus 1.0 become 3 and 6.0, a mean of 2.0.
        synchronized (cachedAdEcpmCount) {
            Integer countValue = this.cachedAdEcpmCount.get(adType);
            int eCPMCount;
            if (countValue != null) {
                eCPMCount = countValue;
            } else {
                eCPMCount = 0;
            }
            Double total = cachedAdEcpmTotal.get(adType);
            double oldECPMTotal = total != null ? total.doubleValue() : 0.0;
            eCPMCount++;
            cachedAdEcpmCount.put(adType, eCPMCount);
            cachedAdEcpmTotal.put(adType, oldECPMTotal + ecpm);
        }
        // The last value needs no pairing with the count, so it is written outside the lock.
        lastCachedAdEcpm.put(adType, ecpm);
        // Persisted so the next session can fall back to it.
        lastSessionEcpmStore.saveCached(adType, ecpm);
    }

    @Override
    public void recordLatestECPMImpression(AdType adType, double ecpm) {
        // Same paired update as for cached values, on the shown maps.
        synchronized (shownAdEcpmCount) {
            Integer countValue = this.shownAdEcpmCount.get(adType);
            int eCPMCount;
            if (countValue != null) {
                eCPMCount = countValue;
            } else {
                eCPMCount = 0;
            }
            Double total = shownAdEcpmTotal.get(adType);
            double oldECPMTotal = total != null ? total.doubleValue() : 0.0;
            eCPMCount++;
            shownAdEcpmCount.put(adType, eCPMCount);
            shownAdEcpmTotal.put(adType, oldECPMTotal + ecpm);
        }
        lastShownAdEcpm.put(adType, ecpm);
        // Feeds the per-player floor history, which is skipped while that floor is disabled.
        appendToUserFloorHistory(adType, ecpm);
        // Persisted per ad type and across all types for the next session.
        lastSessionEcpmStore.saveShown(adType, ecpm);
        // Overwritten by impressions of every type, so the any-type fallback reflects the latest
        // impression overall.
        lastSessionEcpmStore.saveShownAnyType(ecpm);
    }
}
