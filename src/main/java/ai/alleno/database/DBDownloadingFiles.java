package ai.alleno.database;

import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilitySqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Database class for downloading file information
 */
public class DBDownloadingFiles {

    private final DatabaseHandler handler;

    /**
     * Establish connection to initialize database base instance.
     *
     * @param context standard component representation
     */
    public DBDownloadingFiles(Context context) {
        handler = new DatabaseHandler(context);
    }

    /**
     * Looks up the unique id of a stored attachment
     *
     * @param sqLiteDatabase sqLiteDatabase instance
     * @param item           attachment to look up
     * @return unique id of the row, or -1 if not found
     */
    private long findUniqueId(SQLiteDatabase sqLiteDatabase, ModelAttachment item) {
        long id = -1;

        // The row is identified by the pid and primryid pair. When several rows share it, the
        // first row returned is used. This method neither opens nor closes the database, so the
        // caller must pass an open one.
        String query = "SELECT uniqeid FROM ZINIrecorddownload WHERE pid = '" + item.getRecordId() + "' AND " +
                "primryid = '" +
                item.getId()
                + "'";

        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("uniqeid"));
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Removing all rows of the table
     */
    public void deleteAll() {
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransactionNonExclusive();
            String query = "DELETE FROM ZINIrecorddownload";
            sqLiteDatabase.execSQL(query);
        } catch (Exception ignore) {
        } finally {
            UtilitySqlite.closeSqlite(sqLiteDatabase);
        }
    }

    /**
     * Removing a specific row from a table
     *
     * @param id unique id of the row item
     */
    public void deleteRow(long id) {
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransactionNonExclusive();
            // id is a long, so the quoted literal holds only digits and an optional minus sign.
            String query = "DELETE FROM ZINIrecorddownload WHERE uniqeid = '" + id + "'";
            sqLiteDatabase.execSQL(query);
        } catch (Exception ignore) {
        } finally {
            UtilitySqlite.closeSqlite(sqLiteDatabase);
        }
    }

    /**
     * get the rows from a table
     *
     * @param arrayList list the rows are added to
     */
    public void getData(ArrayList<ModelAttachment> arrayList) {
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM ZINIrecorddownload", null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Rows are appended to the caller's list without clearing it. All nine
                        // columns are read by name from the SELECT * result.
                        arrayList.add(new ModelAttachment(cursor.getLong(cursor.getColumnIndex("primryid")),
                                cursor.getLong(cursor.getColumnIndex("pid")),
                                cursor.getLong(cursor.getColumnIndex("uniqeid")),
                                cursor.getString(cursor.getColumnIndex("name")),
                                cursor.getString(cursor.getColumnIndex("fName")),
                                cursor.getString(cursor.getColumnIndex("dowPath")),
                                cursor.getInt(cursor.getColumnIndex("tye")),
                                cursor.getInt(cursor.getColumnIndex("pos")),
                                cursor.getInt(cursor.getColumnIndex("medtype"))));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ignore) {

        } finally {
            UtilitySqlite.closeSqliteWithCursor(sqLiteDatabase, cursor);
        }
    }

    /**
     * insert data to downloading files
     *
     * @param item attachment to store
     * @return unique id of the stored row, or -1 on failure
     */
    public long insertData(ModelAttachment item) {
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransactionNonExclusive();
            // uniqeid is not supplied here, so the value the table gives the new row is read back
            // afterwards through findUniqueId. That lookup must run before the database is closed
            // in finally.
            String query = "INSERT OR REPLACE INTO ZINIrecorddownload (pid,primryid,name,fName,dowPath,tye,pos,medtype)"
                    + " VALUES (?,?,?,?,?,?,?,?)";
            sqLiteDatabase.execSQL(query, new Object[]{
                    item.getRecordId(),
                    item.getId(),
                    item.getDisplayName(),
                    item.getFileName(),
                    item.getDownloadName(),
                    item.getType(),
                    item.getPosition(),
                    item.getMediaType()});
            return findUniqueId(sqLiteDatabase, item);
        } catch (Exception exception) {
            L.log(exception.getMessage());
            // Any failure is passed to L.log and reported as -1. That is the same value
            // findUniqueId returns when no row matches.
            return -1;
        } finally {
            UtilitySqlite.closeSqlite(sqLiteDatabase);
        }
    }

    /**
     * Check whether the download table has any rows
     *
     * @return a boolean value indicating whether the table is empty or not
     */
    public boolean isEmpty() {
        int count = 0;

        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();
        Cursor cursor = sqLiteDatabase.query("ZINIrecorddownload", new String[]{"uniqeid"},
                null, null, null, null,
                null);
        // Rows are counted only to tell zero from non-zero, and the cursor is closed on both
        // branches.
        while (cursor.moveToNext()) {
            count++;
        }

        if (count == 0) {
            UtilitySqlite.closeSqliteWithCursor(sqLiteDatabase, cursor);
            return true;
        } else {
            UtilitySqlite.closeSqliteWithCursor(sqLiteDatabase, cursor);
            return false;
        }
    }

}
