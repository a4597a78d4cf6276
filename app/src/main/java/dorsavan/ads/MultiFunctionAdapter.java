/*
 * Bundles many unrelated single-method callbacks into one class, with the kind field deciding
 * which behaviour the shared interface methods take. Those behaviours cover query-result dispatch,
 * event encoding, reading transport contexts from SQLite, provider handling, component creation
 * and reporting the outcome of enqueuing a crash report. Several interface methods just forward to
 * a static helper of another library and ignore kind. A separate group of static helpers builds an
 * exception with a formatted message and throws it, so callers raise an error in one call. An
 * instance keeps no state besides kind.
 */
package dorsavan.ads;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.solsalor.fdk.QueryIncompletePurchasesBuilder;
import com.solsalor.fdk.QueryIncompletePurchasesErrorResult;
import com.solsalor.fdk.QueryIncompletePurchasesSuccessResult;
import com.solsalor.fdk.ResultHandler;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.inject.Provider;
import com.mbridge.msdk.config.component.log.LogCpt;
import com.unity3d.services.core.webview.bridge.IInvocationCallbackInvoker;
import com.unity3d.services.core.webview.bridge.Invocation;
import com.unity3d.services.core.webview.bridge.SharedInstances;
import com.beltatia.platform.services.analytics.TopazAnalytics;
import com.beltatia.platform.services.analytics.topaz.SessionHeaderCreator;
import com.beltatia.platform.utilities.logging.PlatformLogLevel;
import com.beltatia.platform.utilities.logging.PlatformLogSink;
import com.beltatia.platform_unity.logging.LoggingUnityBridge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Map;

public final class MultiFunctionAdapter implements com.mbridge.msdk.tracker.f, PlatformLogSink, FailureCallback, ProviderHandler, ResultHandler, ContainerFactory, Continuation, IInvocationCallbackInvoker, SessionHeaderCreator, DatabaseFunction, EncodingFunction {
    // Selects which of the merged callback behaviours this instance provides.
    public final int kind;

    public MultiFunctionAdapter(int i) {
        this.kind = i;
    }

    /**
     * Fixes kind to 23 and does not keep the container; with 23, every kind-switched method takes
     * its default branch.
     */
    public MultiFunctionAdapter(ComponentLookup container) {
        this.kind = 23;
    }

    private void ignoreProvider(Provider provider) {
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    /**
     * The IOException goes through sneakyThrow so the checked exception escapes although the
     * method declares none; e.g. streamLength 8 and contentLength 10 give "Content-Length (10) and
     * stream length (8) disagree".
     */
    public static void throwContentLengthMismatch(int streamLength, long contentLength) {
        try {
            throw new IOException("Content-Length (" + contentLength + ") and stream length (" + streamLength + ") disagree");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void throwNullSubfield(int index, Object source) {
        throw new IllegalStateException("Source subfield " + index + " is present but null: " + source);
    }

    public static void throwStateWithNumber(int value, String message) {
        throw new IllegalStateException(message + value);
    }

    /**
     * The empty-string prefix forces string concatenation, so two null arguments yield the message
     * "nullnull" instead of failing.
     */
    public static void throwIOException(Object first, Object second) throws IOException {
        throw new IOException("" + first + second);
    }

    public static void throwIOExceptionFromTo(Object from, Object to, String message) throws IOException {
        throw new IOException(message + from + " to " + to);
    }

    public static void throwStateWithValue(Object value, String message) {
        throw new IllegalStateException(message + value);
    }

    public static void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }

    public static void throwStateWithValues(String message, Object first, Object second, Object third, Object fourth) {
        throw new IllegalStateException(message + first + second + third + fourth);
    }

    public static void throwIllegalArgumentFor(Throwable cause) {
        throw new IllegalArgumentException(cause);
    }

    /**
     * Appends the value and a period, e.g. message "Bad count: " with 3 gives "Bad count: 3.".
     */
    public static void throwInvalidObject(int value, String message) throws InvalidObjectException {
        throw new InvalidObjectException(message + value + '.');
    }

    public static void throwIllegalArgumentPair(Object first, Object second, String message) {
        throw new IllegalArgumentException(message + first + " and " + second);
    }

    public static void throwStateFor(Object value, String message) {
        throw new IllegalStateException(message + value);
    }

    public static void throwStateWithPair(Object first, Object second, String message) {
        throw new IllegalStateException(message + first + second);
    }

    public static void throwFileNotFound(Object value, String message) throws FileNotFoundException {
        throw new FileNotFoundException(message + value);
    }

    public static void throwBoltsError(Object first, Object second, String message) {
        throw new com.facebook.bolts.f(message + first + second, 0);
    }

    @Override
    public final void onFailure(Exception exc) {
    }

    @Override
    public final boolean a(com.mbridge.msdk.tracker.e eVar) {
        return LogCpt.g(eVar);
    }

    @Override
    public final void accept(Object obj) {
        // Kind 12 casts the argument to a success result; every other kind casts it to an error
        // result, so an argument of the other type throws ClassCastException.
        switch (this.kind) {
            case 12:
                QueryIncompletePurchasesBuilder.a((QueryIncompletePurchasesSuccessResult) obj);
                return;
            default:
                QueryIncompletePurchasesBuilder.b((QueryIncompletePurchasesErrorResult) obj);
                return;
        }
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 5:
                RefHolder refHolder = (RefHolder) obj;
                TransportContextBuilder transportContextBuilder = EventEncoderRegistry.encoder;
                // getClass() throws NullPointerException if the shared encoder is null, before any
                // stream is created.
                transportContextBuilder.getClass();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // An IOException during encoding is swallowed, so the caller gets whatever bytes
                // were written before the failure, possibly an empty array.
                try {
                    transportContextBuilder.encode(refHolder, byteArrayOutputStream);
                } catch (IOException unused) {
                }
                return byteArrayOutputStream.toByteArray();
            default:
                // Joining with events returns only transport contexts that have at least one
                // event, each once because of distinct; column 0 (_id) is selected but never read,
                // so indices 1 to 3 follow the select order.
                Cursor rawQuery = ((SQLiteDatabase) obj).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                try {
                    ArrayList arrayList = new ArrayList();
                    while (rawQuery.moveToNext()) {
                        TransportContextBuilder builder = TransportContextFactory.create();
                        builder.setBackendName(rawQuery.getString(1));
                        builder.priority = PriorityMapper.toPriority(rawQuery.getInt(2));
                        String string = rawQuery.getString(3);
                        // Extras are stored as Base64 text and decoded with flag 0
                        // (Base64.DEFAULT); a null column stays null instead of becoming an empty
                        // array.
                        builder.extras = string == null ? null : Base64.decode(string, 0);
                        arrayList.add(builder.build());
                    }
                    return arrayList;
                } finally {
                    rawQuery.close();
                }
        }
    }

    @Override
    public final void handle(Provider provider) {
        // Kind 9 leaves the provider untouched. Every other kind resolves it, which throws
        // NullPointerException if it yields null, and then always throws ClassCastException.
        switch (this.kind) {
            case 9:
                return;
            default:
                provider.get().getClass();
                throw new ClassCastException();
        }
    }

    @Override
    public final Map createHeader() {
        return TopazAnalytics.a();
    }

    @Override
    public final Object create(ComponentLookup container) {
        // Kind 28 calls TransportRegistrar.c and every other kind TransportRegistrar.b, both with
        // the same container.
        switch (this.kind) {
            case 28:
                return TransportRegistrar.c(container);
            default:
                return TransportRegistrar.b(container);
        }
    }

    @Override
    public final void invokeCallback(Invocation invocation) {
        SharedInstances.a(invocation);
    }

    @Override
    public final void log(PlatformLogLevel platformLogLevel, String str) {
        LoggingUnityBridge.a(platformLogLevel, str);
    }

    @Override
    public final Object then(Task task) {
        // Starts true and turns false only when the task failed. A successful enqueue still
        // returns true even if deleting the report file fails, which is only logged as an error.
        boolean z = true;
        if (task.isSuccessful()) {
            ReportEnqueueResult reportEnqueueResult = (ReportEnqueueResult) task.getResult();
            CrashlyticsLogger crashlyticsLogger = CrashlyticsLogger.instance;
            crashlyticsLogger.info("Crashlytics report successfully enqueued to DataTransport: " + reportEnqueueResult.reportName);
            File file = reportEnqueueResult.reportFile;
            if (file.delete()) {
                crashlyticsLogger.info("Deleted report file: " + file.getPath());
            } else {
                crashlyticsLogger.logError("Crashlytics could not delete report file: " + file.getPath(), null);
            }
        } else {
            // The task's exception is passed to the warning so its stack trace is logged with it.
            Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
            z = false;
        }
        return Boolean.valueOf(z);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
