/*
 * Static helpers for the SQLite transaction lifecycle. helpingMethod opens a non-exclusive
 * transaction, and the two close methods mark any open transaction successful so that ending it
 * commits, then close the database. Every exception during closing is swallowed.
 */
package ai.alleno.utils.utility;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UtilitySqlite {
    public static void closeSqlite(SQLiteDatabase database) {
        try {
            // The open check makes repeated calls harmless. Marking the transaction successful
            // makes endTransaction commit instead of rolling back. Any exception skips the
            // remaining steps in the try block.
            if (database != null && database.isOpen()) {
                if (database.inTransaction()) {
                    database.setTransactionSuccessful();
                }
                database.endTransaction();
                database.close();
            }
        } catch (Exception ignored) {

        }
    }

    public static void closeSqliteWithCursor(SQLiteDatabase database, Cursor cursor) {
        try {
            // The cursor is closed before the database it came from.
            if (cursor != null) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                if (database.inTransaction()) {
                    database.setTransactionSuccessful();
                }
                database.endTransaction();
                database.close();
            }
        } catch (Exception ignored) {

        }
    }

    public static void helpingMethod(SQLiteDatabase database) {
        if (database != null) {
            // A null database is ignored. The started transaction is expected to be ended by one
            // of the close methods above.
            database.beginTransactionNonExclusive();
        }
    }
}
