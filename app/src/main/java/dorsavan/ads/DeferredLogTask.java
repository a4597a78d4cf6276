/*
 * A Runnable with two jobs picked by kind. Kind 1 delivers a network result (message, code, error,
 * body and headers) to a NetworkCallback. Kind 0 formats a diagnostic log line and stores it in
 * the persisted error sampler, which keeps one sampled line plus a count. Before that it works out
 * whether this is the app's main process and caches a process marker and client version on the
 * logger.
 */
package dorsavan.ads;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

public final class DeferredLogTask implements Runnable {

    /**
     * The arg slots change meaning with kind. For kind 0, arg0 to arg2 are format arguments and
     * arg3 is the DiagnosticLogger. For kind 1, arg0 is the callback, arg1 the error, arg2 the
     * body and arg3 the headers.
     */
    public final int kind;
    public final Object arg0;
    public final int code;
    public final Object arg1;
    public final Object arg2;
    public final String message;
    public final Object arg3;

    public DeferredLogTask(String message, NetworkCallback callback, int code, IOException error, byte[] body, Map headers) {
        this.kind = 1;
        Guard.checkNotNull(callback);
        this.arg0 = callback;
        this.code = code;
        this.arg1 = error;
        this.arg2 = body;
        this.message = message;
        this.arg3 = headers;
    }

    public DeferredLogTask(DiagnosticLogger logger, int code, String message, Object first, Object second, Object third) {
        this.kind = 0;
        this.code = code;
        this.message = message;
        this.arg0 = first;
        this.arg1 = second;
        this.arg2 = third;
        this.arg3 = logger;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DiagnosticLogger logger = (DiagnosticLogger) this.arg3;
                PersistedConfig persistedConfig = ((MeasurementHost) logger.host).persistedConfig;
                MeasurementHost.checkComponent(persistedConfig);
                // Nothing is stored before the persisted config is initialized; instead a line
                // goes to logcat at level 6, which is Log.ERROR.
                if (persistedConfig.initialized) {
                    if (logger.processMarker == 0) {
                        MeasurementConfig config = ((MeasurementHost) logger.host).config;
                        // The check is repeated under config's monitor, so the process test runs
                        // at most once per config even when tasks run concurrently.
                        if (config.mainProcess == null) {
                            synchronized (config) {
                                if (config.mainProcess == null) {
                                    MeasurementHost host = (MeasurementHost) config.host;
                                    ApplicationInfo applicationInfo = host.context.getApplicationInfo();
                                    String currentProcess = ProcessUtils.currentProcessName();
                                    if (applicationInfo != null) {
                                        String processName = applicationInfo.processName;
                                        // A null processName gives false, not null. mainProcess
                                        // stays null only when getApplicationInfo returns null,
                                        // and then it falls back to TRUE with a warning.
                                        config.mainProcess = processName != null && processName.equals(currentProcess);
                                    }
                                    if (config.mainProcess == null) {
                                        config.mainProcess = Boolean.TRUE;
                                        DiagnosticLogger hostLogger = host.logger;
                                        MeasurementHost.checkLogger(hostLogger);
                                        hostLogger.warnChannel.log("My process not in the list of running processes");
                                    }
                                }
                            }
                        }
                        // The marker is 'C' (67) in the main process and 'c' (99) elsewhere. It is
                        // computed once per logger, because a nonzero marker skips this block.
                        if (config.mainProcess.booleanValue()) {
                            logger.processMarker = (char) 67;
                        } else {
                            logger.processMarker = (char) 99;
                        }
                    }
                    if (logger.clientVersion < 0) {
                        ((MeasurementHost) logger.host).config.loadVersion();
                        logger.clientVersion = 119002L;
                    }
                    char charAt = "".charAt(this.code);
                    char marker = logger.processMarker;
                    long version = logger.clientVersion;
                    String formatted = DiagnosticLogger.formatMessage(true, this.message, this.arg0, this.arg1, this.arg2);
                    // The stored line is "2", then the character at code, the marker, the version,
                    // a colon and the formatted message, capped at 1024 characters.
                    String str = "2" + charAt + marker + version + ":" + formatted;
                    if (str.length() > 1024) {
                        str = str.substring(0, 1024);
                    }
                    // A null sampler drops the line without storing it.
                    SampledLogStore store = persistedConfig.errorSampler;
                    if (store != null) {
                        String valueKey = (String) store.valueKey;
                        PersistedConfig storeConfig = (PersistedConfig) store.config;
                        storeConfig.ensureWorkerThread();
                        // A zero stored start time triggers reset before the count is read.
                        if (((PersistedConfig) store.config).preferences().getLong((String) store.startTimeKey, 0L) == 0) {
                            store.reset();
                        }
                        String countKey = (String) store.countKey;
                        long count = storeConfig.preferences().getLong(countKey, 0L);
                        // With no count yet, the line is always stored and the count is set to 1.
                        if (count <= 0) {
                            SharedPreferences.Editor edit = storeConfig.preferences().edit();
                            edit.putString(valueKey, str);
                            edit.putLong(countKey, 1L);
                            edit.apply();
                            return;
                        }
                        MeasurementUtils utils = ((MeasurementHost) storeConfig.host).utils;
                        MeasurementHost.checkComponent(utils);
                        // Reservoir sampling: keep the new entry with probability 1 / (count + 1).
                        long nextLong = utils.random().nextLong() & Long.MAX_VALUE;
                        // Example: with count 3, newCount is 4 and threshold is Long.MAX_VALUE /
                        // 4, so the new line replaces the stored one about one time in four. The
                        // count rises to 4 either way.
                        long newCount = count + 1;
                        long threshold = Long.MAX_VALUE / newCount;
                        SharedPreferences.Editor edit2 = storeConfig.preferences().edit();
                        if (nextLong < threshold) {
                            edit2.putString(valueKey, str);
                        }
                        edit2.putLong(countKey, newCount);
                        edit2.apply();
                        return;
                    }
                    return;
                }
                Log.println(6, logger.logTag(), "Persisted config not initialized. Not logging error/warn");
                return;
            default:
                ((NetworkCallback) this.arg0).onResult(this.message, this.code, (Throwable) this.arg1, (byte[]) this.arg2, (Map) this.arg3);
                return;
        }
    }
}
