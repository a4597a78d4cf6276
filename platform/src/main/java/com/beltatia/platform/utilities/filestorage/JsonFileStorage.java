/*
 * Stores values as Gson JSON, one file per key, inside a tenant directory. That directory is the
 * given root, or the app's files directory plus WildlifePlatform and the sanitized service name
 * when root is null, followed by the sanitized tenant identifier. Keys, service names and tenant
 * identifiers all pass through Companion.sanitize, so every key becomes a flat file name. save,
 * load and delete report the exceptions they catch as Outcome failures; a missing or blank file
 * loads as a success holding null.
 */
package com.beltatia.platform.utilities.filestorage;

import android.content.Context;

import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import kotlin.text.StringsKt;
import kotlin.Unit;

public final class JsonFileStorage implements FileStorage {
    private final Gson gson;
    /**
     * Every key's file lives directly in this folder.
     */
    private final File tenantDirectory;

    public JsonFileStorage(
            Context context,
            PlatformService service,
            String tenantIdentifier,
            Gson gson,
            File rootDirectory
    ){
        this.gson = gson;
        var ensuredRootDirectory = rootDirectory;

        // E.g. a service raw name "my svc" gives files/WildlifePlatform/my_svc.
        if(ensuredRootDirectory == null){
            var path = SDK_DIRECTORY + "/" + Companion.sanitize(service.getRawName());
            ensuredRootDirectory = new File(context.getApplicationContext().getFilesDir(), path);
        }

        this.tenantDirectory = new File(ensuredRootDirectory, Companion.sanitize(tenantIdentifier));
    }

    @Override
    public <T> Outcome<Unit, FileStorageFailure> save(String key, T value) {
        var destination = fileFor(key);

        Outcome<Unit, FileStorageFailure> outcome;

        try {
            // The result of mkdirs is ignored; a directory that could not be made shows up as an
            // IOException from the write.
            final var directory = destination.getParentFile();
            if (directory != null) {
                directory.mkdirs();
            }

            var serialized = gson.toJson(value);
            // Files.writeString writes UTF-8 and by default creates the file or truncates an
            // existing one, replacing its old contents.
            java.nio.file.Files.writeString(destination.toPath(), serialized);
            outcome = new Outcome.Success<>(Unit.INSTANCE);
        } catch (IOException ex) {
            outcome = new Outcome.Failure<>(
                    new FileStorageFailure("Failed to save " + destination.getPath() + ".", ex)
            );
        }

        return outcome;
    }

    @Override
    public <T> Outcome<T, FileStorageFailure> load(String key, Class<T> type) {
        var source = fileFor(key);

        // A missing file is a success with null, so callers can tell a key that was never stored
        // from a read failure.
        if (!source.exists()) {
           return new Outcome.Success<>(null);
        }

        Outcome<T, FileStorageFailure> outcome;

        try {
            final var contents = java.nio.file.Files.readString(source.toPath());

            // Empty or whitespace-only contents also give null instead of a parse failure.
            if(StringsKt.isBlank(contents)){
                outcome =  new Outcome.Success<>(null);
            }else {
                // Gson returns null for the JSON text null, which also comes out as a success.
                outcome = new Outcome.Success<>(gson.fromJson(contents, type));
            }
        } catch (IOException ex) {
            outcome = new Outcome.Failure<>(
                    new FileStorageFailure(
                            "Failed to read " + source.getPath() + ".",
                            ex
                    )
            );
        } catch (JsonParseException ex) {
            outcome = new Outcome.Failure<>(
                    new FileStorageFailure(
                            "Failed to parse " + source.getPath() + ".",
                            ex
                    )
            );
        }

        return outcome;
    }

    @Override
    public Outcome<Unit, FileStorageFailure> delete(String key) {
        var destination = fileFor(key);

        // Deleting a key with no file counts as success, so repeated deletes do not fail.
        if (!destination.exists()) {
            return new Outcome.Success<>(Unit.INSTANCE);
        }

        Outcome<Unit, FileStorageFailure> outcome;

        try {
            // File.delete reports failure by returning false, so that failure carries no cause.
            if (destination.delete()) {
                outcome = new Outcome.Success<>(Unit.INSTANCE);
            } else {
                outcome = new Outcome.Failure<>(new FileStorageFailure(
                        "Failed to delete " + destination.getPath() + ".",
                        null
                ));
            }
        } catch (SecurityException ex) {
            outcome = new Outcome.Failure<>(
                    new FileStorageFailure(
                            "Failed to delete " + destination.getPath() + ".",
                            ex
                    )
            );
        }

        return outcome;
    }

    private File fileFor(String key) {
        // Sanitizing removes separators and dots, e.g. key "user/profile" gives user_profile.json,
        // so the file always sits directly in tenantDirectory.
        var filename = Companion.sanitize(key) + ".json";

        return new File(tenantDirectory, filename);
    }

    @Deprecated
    public static final String SDK_DIRECTORY = "WildlifePlatform";

    private static final Companion Companion = new Companion();

    public static final class Companion{
        private Companion() {}

        // Replaces everything but ASCII letters, digits, '-' and '_' with '_'; an empty result becomes "default".
        public String sanitize(String input){
            var characters = new ArrayList<Character>(input.length());

            for (int i = 0; i < input.length(); i++) {
                final var current = input.charAt(i);

                var next = current;
                // isLetterOrDigit also accepts non-ASCII letters, so the extra check keeps only
                // ASCII ones; e.g. "é" becomes '_', and "a.b" becomes "a_b".
                if ((!Character.isLetterOrDigit(current) || current >= 128) && current != '-' && current != '_'){
                    next = '_';
                }

                characters.add(next);
            }

            char[] array = new char[characters.size()];

            var count = 0;
            for(var current : characters){
                array[count] = current;
                count++;
            }

            var sanitized = new String(array);

            // Only empty input gives an empty string, since each input character maps to one
            // output character; e.g. key "" is stored as default.json.
            if(sanitized.isEmpty()){
                sanitized = "default";
            }

            return sanitized;
        }
    }
}
