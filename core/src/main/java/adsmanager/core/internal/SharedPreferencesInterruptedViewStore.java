/*
 * Stores at most one InterruptedView as a JSON string under a single key in a private
 * SharedPreferences file. save overwrites that key, load decodes it, and clear removes it. A
 * missing key and a value that fails to decode both read as null. The shared Json instance ignores
 * unknown keys, so stored JSON with extra fields still decodes.
 */
package adsmanager.core.internal;

import android.content.Context;
import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationException;
import kotlin.Unit;

/**
 * Persists a single JSON-encoded [InterruptedView] in
 * SharedPreferences. Writes use `commit()`, so they are synchronous.
 */
public final class SharedPreferencesInterruptedViewStore implements InterruptedViewStore {

    public SharedPreferencesInterruptedViewStore(@NotNull Context context) {
        Context app = context.getApplicationContext();
        this.prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @NotNull
    private final SharedPreferences prefs;

    @Override
    public void save(@NotNull InterruptedView view) {
        // commit returns only once the write has finished, unlike apply, so a load right after
        // save sees the new view.
        prefs.edit()
                .putString(KEY_PENDING, json.encodeToString((KSerializer) InterruptedView.Companion.serializer(), view))
                .commit();
    }

    @Nullable
    @Override
    public InterruptedView load() {
        String raw = prefs.getString(KEY_PENDING, null);
        if (raw == null) return null;
        // An undecodable value stays stored, so later loads keep returning null until save or
        // clear replaces it.
        try {
            return (InterruptedView) json.decodeFromString((KSerializer) InterruptedView.Companion.serializer(), raw);
        } catch (SerializationException e) {
            // Corrupt value: treat as "no pending value".
            return null;
        }
    }

    @Override
    public void clear() {
        // Also synchronous, so a load right after clear returns null.
        prefs.edit().remove(KEY_PENDING).commit();
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    private static final String PREFS_NAME = "wild_ads_interrupted_view";
    private static final String KEY_PENDING = "pending_view";

    /**
     * Built once when the class loads and shared by every instance.
     */
    @NotNull
    private static final Json json = JsonKt.Json(Json.Default, b -> configureJson(b));

    // Static entry point used by the json configuration lambda class.
    public static Unit configureJson(JsonBuilder builder) {
        return json$lambda$0(builder);
    }

    private static final Unit json$lambda$0(JsonBuilder $this$Json) {
        $this$Json.setIgnoreUnknownKeys(true);
        return Unit.INSTANCE;
    }

}
