package com.beltatia.platform_unity.platform;

import android.util.Log;

import kotlin.NoWhenBranchMatchedException;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.services.authentication.AuthenticationStorage;
import com.beltatia.platform.services.authentication.PlayerAccount;
import com.beltatia.platform.utilities.filestorage.FileStorage;
import com.beltatia.platform.utilities.filestorage.FileStorageFailure;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import com.google.gson.JsonSyntaxException;

/**
 * Migrates player accounts left by the legacy Unity storage into the shared
 * {@link FileStorage}.
 *
 * <p>Legacy account files are looked up under
 * {@code AccountManager/<folder>/platform_account_manager.json} and as a single
 * {@code platform_account_manager.json} directly under the legacy root. Files directly under
 * the root are renamed with a {@value #BACKUP_SUFFIX} suffix once handled. Every failed step is
 * recorded by name in the returned {@link AccountImportReport} instead of being thrown.
 */
public final class UnityAuthenticationStorageMigration {

    /**
     * Compared with the trimmed file contents, so a file holding only "null" plus whitespace is
     * recorded as null account data rather than as a parse failure.
     */
    private static final String JSON_NULL_LITERAL = "null";
    public static final String LEGACY_ACCOUNTS_FOLDER_NAME = "AccountManager";
    public static final String LEGACY_ACCOUNT_FILE_NAME = "platform_account_manager.json";
    public static final String BACKUP_SUFFIX = "_backup";
    public static final Companion Companion = new Companion(null);

    /**
     * Why a run failed. The report holds rawName, not the constant name, so changing a rawName
     * changes what callers see.
     */
    public enum FailedStep {
        PARSE_LEGACY_ACCOUNT_FILE("parse_legacy_account_file"),
        NULL_ACCOUNT_DATA("null_account_data"),
        EMPTY_ACCOUNT_ID("empty_account_id"),
        MIGRATE_LEGACY_ACCOUNT_FILE("migrate_legacy_account_file");

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final String rawName;

        FailedStep(String rawName) {
            this.rawName = rawName;
        }

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }

        public String getRawName() {
            return rawName;
        }
    }

    private final File legacyRoot;
    private final Gson json;
    private final FileStorage accountStore;
    private final LegacyAuthenticationFileSystem fileSystem;

    // Names of the steps that failed during this run, reported together at the end.
    private final List<String> failedSteps = new ArrayList<>();

    public UnityAuthenticationStorageMigration(
            String legacyRootPath,
            FileStorage accountStore,
            LegacyAuthenticationFileSystem fileSystem
    ) {
        this.accountStore = accountStore;
        this.fileSystem = fileSystem;
        // A null or blank path leaves legacyRoot null, and migrateIfNeeded then returns at once
        // without touching any file.
        this.legacyRoot = (legacyRootPath == null || StringsKt.isBlank(legacyRootPath))
                ? null
                : new File(legacyRootPath);
        this.json = AuthenticationStorage.INSTANCE.getAccountGson();
    }

    // Falls back to the default file system when bit 4 of defaultsMask is set.
    public UnityAuthenticationStorageMigration(String legacyRootPath, FileStorage accountStore,
            LegacyAuthenticationFileSystem fileSystem, int defaultsMask, DefaultConstructorMarker marker) {
        this(legacyRootPath, accountStore,
                (defaultsMask & 4) != 0 ? new JavaFileLegacyAuthenticationFileSystem() : fileSystem);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Runs the migration against the default file system.
         *
         * <p>An exception during the migration is logged and yields the same report as a run
         * that found nothing to import.
         */
        public static AccountImportReport run(String legacyRootPath, FileStorage accountStore) {
            // Mask 4 with a null file system makes the delegating constructor use
            // JavaFileLegacyAuthenticationFileSystem.
            UnityAuthenticationStorageMigration migration = new UnityAuthenticationStorageMigration(
                    legacyRootPath,
                    accountStore,
                    null,
                    4,
                    null
            );
            try {
                return migration.migrateIfNeeded();
            } catch (Exception e) {
                Log.w("Authentication", "Legacy Storage Migration: the import did not complete.", e);
                // The report still lists every step recorded before the exception, because
                // failedSteps is not cleared.
                return migration.report(true);
            }
        }
    }

    /** Migrates every legacy account file found under the legacy root. */
    public AccountImportReport migrateIfNeeded() {
        File root = legacyRoot;
        // No root or no directory gives a report whose failed flag is true and whose step list is
        // empty.
        if (root == null || !fileSystem.directoryExists(root)) {
            return report(true);
        }
        List<File> legacyFiles = legacyAccountFiles(root);
        if (legacyFiles.isEmpty()) {
            return report(true);
        }

        Log.d("Authentication", "Legacy Storage Migration: legacy account found, migrating storage.");
        // Set only when a file is saved into the store. A file that is only backed up because its
        // account already exists does not count.
        boolean migrating = false;
        for (File legacyFile : legacyFiles) {
            if (migrate(legacyFile)) {
                migrating = true;
            }
        }
        Log.d("Authentication", "Legacy Storage Migration: finished.");
        // The flag is true when nothing was saved. For example, with two files where one is saved
        // and one fails to parse, the result is report(false) with ["parse_legacy_account_file"].
        return report(!migrating);
    }

    // Every legacy account file under the root: one per subfolder of the accounts folder,
    // then the one directly under the root.
    private List<File> legacyAccountFiles(File root) {
        List<File> files = new ArrayList<>();

        File accountsRoot = new File(root, LEGACY_ACCOUNTS_FOLDER_NAME);
        if (fileSystem.directoryExists(accountsRoot)) {
            for (File projectDir : fileSystem.directories(accountsRoot)) {
                File candidate = new File(projectDir, LEGACY_ACCOUNT_FILE_NAME);
                if (fileSystem.fileExists(candidate)) {
                    files.add(candidate);
                }
            }
        }

        // The root file is added last. When the same account id is also in a subfolder, the
        // subfolder copy is saved first, and this file is then only backed up.
        File singleFile = new File(root, LEGACY_ACCOUNT_FILE_NAME);
        if (fileSystem.fileExists(singleFile)) {
            files.add(singleFile);
        }

        return files;
    }

    // Migrates one legacy account file. A failure is recorded in failedSteps. The return value
    // says whether this file was actually saved into the store.
    private boolean migrate(File legacyFile) {
        // readAccount records its own failed step, so a null result adds nothing here.
        PlayerAccount legacyAccount = readAccount(legacyFile);
        if (legacyAccount == null) {
            return false;
        }

        String accountId = legacyAccount.getId();

        // A blank id cannot key the store, so the account is dropped and the file is left in
        // place.
        if (StringsKt.isBlank(accountId)) {
            Log.e("Authentication", "Legacy Storage Migration: Migration failed, account ID is null or empty.");
            failedSteps.add(FailedStep.EMPTY_ACCOUNT_ID.getRawName());
            return false;
        }

        // An account the store already holds is never overwritten; the legacy file is only
        // backed up.
        Outcome<PlayerAccount, FileStorageFailure> existing = accountStore.load(
                accountId,
                PlayerAccount.class
        );
        // Only a loaded, non-null account stops the import. A null value or a load Failure both
        // fall through to save.
        if (existing instanceof Outcome.Success && ((Outcome.Success<PlayerAccount>) existing).getValue() != null) {
            backUp(legacyFile);
            return false;
        }

        // Saving comes before the backup, so a failed save leaves the legacy file where the next
        // run will find it again.
        Outcome<Unit, FileStorageFailure> saveOutcome = accountStore.save(accountId, legacyAccount);
        if (saveOutcome instanceof Outcome.Failure) {
            Outcome.Failure<FileStorageFailure> failure = (Outcome.Failure<FileStorageFailure>) saveOutcome;
            Log.e("Authentication", "Legacy Storage Migration: failed to migrate legacy account: " + failure.getError().getMessage(), failure.getError().getCause());
            failedSteps.add(FailedStep.MIGRATE_LEGACY_ACCOUNT_FILE.getRawName());
            return false;
        }

        Log.d("Authentication", "Legacy Storage Migration: migrated the account at " + legacyFile.getPath() + ".");
        backUp(legacyFile);
        return true;
    }

    private PlayerAccount readAccount(File legacyFile) {
        Outcome<String, FileStorageFailure> read = fileSystem.readText(legacyFile);
        if (read instanceof Outcome.Failure) {
            Outcome.Failure<FileStorageFailure> failure = (Outcome.Failure<FileStorageFailure>) read;
            Log.e("Authentication", "Legacy Storage Migration: failed to read legacy file: " + failure.getError().getMessage(), failure.getError().getCause());
            failedSteps.add(FailedStep.PARSE_LEGACY_ACCOUNT_FILE.getRawName());
            return null;
        }

        // A read that is neither Failure nor Success records no step and yields null.
        if (read instanceof Outcome.Success) {
            String contents = ((Outcome.Success<String>) read).getValue();
            // Empty or literal-null contents are reported as NULL_ACCOUNT_DATA, separate from
            // undecodable JSON.
            if (StringsKt.isBlank(contents) || StringsKt.trim(contents).toString().equals(JSON_NULL_LITERAL)) {
                Log.e("Authentication", "Legacy Storage Migration: Migration failed, account data is null.");
                failedSteps.add(FailedStep.NULL_ACCOUNT_DATA.getRawName());
                return null;
            }

            try {
                return (PlayerAccount) json.fromJson(contents, PlayerAccount.class);
            } catch (JsonSyntaxException e) {
                Log.e("Authentication", "Legacy Storage Migration: failed to read legacy file (" + legacyFile.getPath() + ").", e);
                failedSteps.add(FailedStep.PARSE_LEGACY_ACCOUNT_FILE.getRawName());
                return null;
            }
        }

        throw new NoWhenBranchMatchedException();
    }

    // Renames a legacy file out of the way so a later migration does not pick it up again.
    private void backUp(File legacyFile) {
        File parent = legacyFile.getParentFile();
        // Files in AccountManager subfolders have a different parent, so they are never renamed.
        // Later runs find them again, and they are skipped once the store holds their account.
        if (!Intrinsics.areEqual(parent, legacyRoot)) {
            // Only files directly under the legacy root are backed up.
            return;
        }
        // For example, ".../platform_account_manager.json" becomes
        // ".../platform_account_manager.json_backup". That name no longer matches
        // LEGACY_ACCOUNT_FILE_NAME, so legacyAccountFiles ignores it.
        File backup = new File(legacyFile.getPath().concat(BACKUP_SUFFIX));
        Outcome<Unit, FileStorageFailure> outcome = fileSystem.moveItem(legacyFile, backup);
        if (outcome instanceof Outcome.Failure) {
            Outcome.Failure<FileStorageFailure> failure = (Outcome.Failure<FileStorageFailure>) outcome;
            Log.e("Authentication", "Legacy Storage Migration: failed to back up the legacy file: " + failure.getError().getMessage(), failure.getError().getCause());
            // A failed backup is reported under the same step as a failed save, even when the save
            // succeeded.
            failedSteps.add(FailedStep.MIGRATE_LEGACY_ACCOUNT_FILE.getRawName());
            return;
        }
        Log.d("Authentication", "Legacy Storage Migration: backed up legacy player file (" + backup.getPath() + ").");
    }

    private AccountImportReport report(boolean failed) {
        return new AccountImportReport(failed, CollectionsKt.toList(failedSteps));
    }

}
