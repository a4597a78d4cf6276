/*
 * Schedules retries of named operations on a ScheduledExecutorService with exponential backoff,
 * keeping one retry counter per operation name. retry reads the counter to choose a delay of
 * 2^count seconds. When the task fires, checkRetry either bumps the counter and runs the retry
 * function, or runs the failure function once the delay has reached 64 seconds. resetWaitTime puts
 * a counter back to 0.
 */
package com.beltatia.platform.services.purchases.google;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;


public final class RetryHelper {
    public static final String QUERY_PURCHASES_OPERATION = "queryPastPurchases";
    public static final String REQUEST_PRODUCTS_OPERATION = "requestProductsData";
    public static final String ACKNOWLEDGE_PURCHASE_OPERATION = "acknowledgePurchase";
    public static final String CONSUME_PURCHASE_OPERATION = "consumePurchase";
    private final ScheduledExecutorService scheduledExecutor;
    /**
     * Maps operation name to retry count; callers and executor tasks both read and write it.
     */
    private Map<String, Integer> operationRetryDict;
    private final static int DEFAULT_RETRY_COUNT = 0;
    private final static int MAX_RETRY_WAIT_TIME_IN_SECONDS = 64;

    public final void retry(final String operation, final Function0 retryFunc, final Function0 onFailedFunc) {
        this.addOperationToDict(operation);
        // The delay is fixed at scheduling time and passed to checkRetry, which compares it with
        // the cap.
        final int retryInterval = this.getRetryIntervalFromCount(operation);
        this.scheduledExecutor.schedule(() -> checkRetry(retryInterval, this, operation, retryFunc, onFailedFunc), (long)retryInterval, TimeUnit.SECONDS);
    }

    public final void retryInfinitely(String operation, Function0 retryFunc) {
        // Passing retryFunc as the failure function means reaching the cap keeps retrying. Delays
        // run 1, 2, 4, 8, 16, 32, then 64 seconds. The counter is not bumped at the cap, so every
        // later attempt waits 64 seconds.
        this.retry(operation, retryFunc, (Function0)retryFunc);
    }

    public RetryHelper(ScheduledExecutorService scheduledExecutor) {
        super();
        this.scheduledExecutor = scheduledExecutor;
        this.operationRetryDict = new LinkedHashMap();
    }

    private final void addOperationToDict(String operation) {
        if (!this.operationRetryDict.containsKey(operation)) {
            this.operationRetryDict.put(operation, 0);
        }
    }

    public final int getCurrentRetryCount(String operation) {
        Integer var2 = this.operationRetryDict.get(operation);
        return var2 != null ? var2 : 0;
    }

    // exponential backoff: 2^retryCount seconds
    public final int getRetryIntervalFromCount(String operation) {
        return (int) Math.pow(2.0D, this.getCurrentRetryCount(operation));
    }

    public final void resetWaitTime(String operation) {
        this.operationRetryDict.put(operation, 0);
    }

    private static final void checkRetry(int retryWaitTime, RetryHelper retryHelper, String operation, Function0 retryFunc, Function0 onFailedFunc) {
        // The counter is incremented before the call, so an attempt that fails again is scheduled
        // with the next larger delay. The entry exists because retry added it before scheduling.
        if (retryWaitTime < MAX_RETRY_WAIT_TIME_IN_SECONDS) {
            Map<String, Integer> map = retryHelper.operationRetryDict;
            Integer operationCount = map.get(operation);
            map.put(operation, Integer.valueOf(operationCount.intValue() + 1));
            retryFunc.invoke();
        } else {
            onFailedFunc.invoke();
        }

    }
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
