/*
 * Wraps an SQLiteStatement, handing it to SqliteProgramWrapper with 1 and keeping its own
 * reference for executeDelete.
 */
package dorsavan.ads;

import android.database.sqlite.SQLiteStatement;

public final class SqliteStatementWrapper extends SqliteProgramWrapper {
    public final SQLiteStatement statement;

    public SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement, 1);
        this.statement = statement;
    }

    public final void executeDelete() {
        // The affected row count is discarded.
        this.statement.executeUpdateDelete();
    }
}
