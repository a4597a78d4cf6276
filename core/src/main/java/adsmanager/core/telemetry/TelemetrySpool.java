/*
 * Persists a single TelemetrySnapshot as JSON in a fixed-name file under the given directory. read
 * returns null when the file is absent and deletes the file when it cannot be read or decoded.
 * write encodes the snapshot, refuses it when its UTF-8 size exceeds the cap, creates missing
 * parent directories and writes through a temporary file. clear deletes the file. read, write and
 * clear log or swallow failures and never throw.
 */
package adsmanager.core.telemetry;

import adsmanager.core.api.LogLevel;
import adsmanager.core.utils.WildLogger;

import java.io.File;
import java.io.IOException;

import kotlin.io.FilesKt;
import kotlinx.serialization.json.JsonBuilder;
import kotlin.text.Charsets;
import kotlin.Unit;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.json.Json;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.KSerializer;

public final class TelemetrySpool {
    /**
     * Default cap of 16 KiB, measured against the UTF-8 encoded snapshot.
     */
    public static final int MAX_BYTES = 16384;
    public static final String FILE_NAME = "ads-telemetry-spool.json";
    public static final Companion Companion = new Companion(null);
    private final File file;
    private final int maxBytes;
    /**
     * Ignores unknown keys on decode and writes default-valued fields on encode, as set in
     * configureJsonBuilder.
     */
    private final Json json;

    public TelemetrySpool(File directory, int maxBytes) {
        this.maxBytes = maxBytes;
        this.file = new File(directory, "ads-telemetry-spool.json");
        this.json = JsonKt.Json(Json.Default, builder -> configureJson((JsonBuilder) builder));
    }

    public TelemetrySpool(File directory, int maxBytes, int mask, DefaultConstructorMarker marker) {
        // Mask bit 2 selects the default cap.
        this(directory, (mask & 2) != 0 ? MAX_BYTES : maxBytes);
    }

    /**
     * Returns null both when no file exists and after a failed read or decode.
     */
    public final TelemetrySnapshot read() {
        try {
            if (!this.file.exists()) {
                return null;
            }
            KSerializer deserializer = (KSerializer) TelemetrySnapshot.Companion.serializer();
            return (TelemetrySnapshot) this.json.decodeFromString(deserializer, FilesKt.readText(this.file, Charsets.UTF_8));
        } catch (Throwable e) {
            // A corrupt spool is discarded.
            this.clear();
            return null;
        }
    }

    /**
     * Example: with the default cap, a snapshot that encodes to 20000 bytes returns false and
     * leaves any existing file as it was; true means the file now holds this snapshot.
     */
    public final boolean write(TelemetrySnapshot snapshot) {
        try {
            String text = this.json.encodeToString((KSerializer) TelemetrySnapshot.Companion.serializer(), snapshot);
            int bytes = text.getBytes(Charsets.UTF_8).length;
            // Size counts UTF-8 bytes, so multi-byte characters use up the cap faster than the
            // string length suggests.
            if (bytes > this.maxBytes) {
                WildLogger.INSTANCE.log("[Analytics] telemetry spool too large bytes=" + text.getBytes(Charsets.UTF_8).length, LogLevel.DEBUG);
                return false;
            } else {
                File parentFile = this.file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }

                this.writeAtomically(this.file, text);
                return true;
            }
        } catch (Throwable e) {
            WildLogger.INSTANCE.log("[Analytics] telemetry spool write failed reason=" + e.getClass().getSimpleName(), LogLevel.DEBUG);
            return false;
        }
    }

    /**
     * Errors are swallowed and the result of delete is ignored.
     */
    public final void clear() {
        try {
            if (this.file.exists()) {
                this.file.delete();
            }
        } catch (Throwable e) {
        }
    }

    // Writes to a temporary file first and renames it over the target, falling back to a direct write.
    private final void writeAtomically(File target, String text) throws IOException {
        // The temp file sits beside the target so the rename stays within one directory.
        File temp = new File(target.getParentFile(), target.getName() + ".tmp");
        FilesKt.writeText(temp, text, Charsets.UTF_8);
        // File.renameTo can fail, for example on some platforms when the target already exists.
        // The fallback then writes the target directly and removes the temp file.
        if (!temp.renameTo(target)) {
            FilesKt.writeText(target, text, Charsets.UTF_8);
            temp.delete();
        }
    }

    public static Unit configureJson(JsonBuilder builder) {
        return configureJsonBuilder(builder);
    }

    /**
     * Returns Unit because it serves as the builder lambda passed to the Json factory.
     */
    private static final Unit configureJsonBuilder(JsonBuilder builder) {
        builder.setIgnoreUnknownKeys(true);
        builder.setEncodeDefaults(true);
        return Unit.INSTANCE;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
