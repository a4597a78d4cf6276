/*
 * Handles SQLite corruption reports by logging the database path and deleting the affected files.
 * The callbacks array is passed to DatabaseWrappers.getWrapped to find the wrapper for the
 * reported database. A closed database has its main file deleted directly. An open one has its
 * attached databases listed and is then closed, after which the files are deleted.
 */
package dorsavan.ads;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.util.List;

public final class CorruptionHandler implements DatabaseErrorHandler {

    public final AppCallCompletionPhoto dbHelper;
    public final DatabaseWrapper[] callbacks;

    public  CorruptionHandler(AppCallCompletionPhoto dbHelper, DatabaseWrapper[] callbacks) {
        this.dbHelper = dbHelper;
        this.callbacks = callbacks;
    }

    @Override
    public final void onCorruption(SQLiteDatabase sqLiteDatabase) {
        DatabaseWrapper dbObj = DatabaseWrappers.getWrapped(this.callbacks, sqLiteDatabase);
        this.dbHelper.getClass();
        StringBuilder sb = new StringBuilder("Corruption reported by sqlite on database: ");
        sb.append(((SQLiteDatabase)dbObj.database).getPath());
        String message = sb.toString();
        Log.e("SupportSQLite", message);
        SQLiteDatabase database = (SQLiteDatabase)dbObj.database;
        if (!database.isOpen()) {
            AppCallCompletionPhoto.deleteDatabaseFile(database.getPath());
        } else {
            // This stays null if listing the attached databases fails, and then the finally block
            // falls back to deleting the main file by its path.
            List<Pair<String, String>> list = null;

            try {
                try {
                    // The list is read before close, so the paths are known when the files are
                    // removed afterwards.
                    list = database.getAttachedDbs();
                } catch (SQLiteException e) {
                }

                try {
                    // lets the IOException handler compile when close() declares no exception
                    if (false) {
                        throw (IOException) null;
                    }
                    // An IOException from close is swallowed so that deletion still goes ahead.
                    dbObj.close();
                } catch (IOException e) {
                }
            } finally {
                // The finally block runs even if closing throws, so deletion is attempted in every
                // case. Each pair's second element is a file path. The list from getAttachedDbs
                // includes the main database, so the main file is removed here too.
                if (list != null) {
                    for (Pair pair : list) {
                        AppCallCompletionPhoto.deleteDatabaseFile((String) pair.second);
                    }
                } else {
                    AppCallCompletionPhoto.deleteDatabaseFile(database.getPath());
                }
            }

        }
    }
}
