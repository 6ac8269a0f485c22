/*
 * Stores and reads app indexing entries in the ZINIindexing SQLite table, through a
 * DatabaseHandler built from the given Context. Each method gets its own writable handle from that
 * handler, runs one query or statement on it, and gives the handle (and any cursor) to
 * UtilitySqlite to close. Reads turn rows into ModelAppIndexing objects, and writes bind values as
 * parameters. Errors in the delete methods, getAllData and insertData are caught and dropped, so a
 * failure returns an empty list or leaves the table unchanged.
 */
package ai.alleno.database;

import ai.alleno.models.features.ModelAppIndexing;
import ai.alleno.utils.utility.UtilitySqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * Database class for app indexing entries
 */
public class DBAppIndexing {

    /**
     * Created once per instance, and every method gets a fresh writable database from it.
     */
    private final DatabaseHandler handler;

    /**
     * Establish connection to initialize database base instance.
     *
     * @param context standard component representation
     */
    public DBAppIndexing(Context context) {
        handler = new DatabaseHandler(context);
    }

    /**
     * Check whether the indexing table has any rows
     *
     * @return a boolean value indicating whether the table is empty or not
     */
    public boolean IsEmpty() {
        int count = 0;

        // The table is read through a writable handle, and the query runs outside any try block,
        // so a failing query is thrown to the caller.
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();

        Cursor cursor = sqLiteDatabase.query("ZINIindexing", new String[]{"primryid"},
                null, null, null, null, null);
        // Counts by stepping through every row: with 3 rows, count ends at 3 and the method
        // returns false.
        while (cursor.moveToNext()) {
            count++;
        }

        // Both branches close the database and the cursor before returning.
        if (count == 0) {
            UtilitySqlite.closeSqliteWithCursor(sqLiteDatabase, cursor);
            return true;
        } else {
            UtilitySqlite.closeSqliteWithCursor(sqLiteDatabase, cursor);
            return false;
        }
    }

    /**
     * Removes all rows of the table
     */
    public void deleteAll() {
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransactionNonExclusive();
            // There is no WHERE clause, so every row is removed.
            String query = "DELETE FROM ZINIindexing";
            sqLiteDatabase.execSQL(query);
        } catch (Exception ignore) {

        } finally {
            UtilitySqlite.closeSqlite(sqLiteDatabase);
        }
    }

    /**
     * Remove a specific row on a table
     *
     * @param id indexed message id
     */
    public void deleteRow(String id) {
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransactionNonExclusive();
            // The id is bound to the placeholder, so a quote inside it is matched literally and
            // does not change the statement.
            String query = "DELETE FROM ZINIindexing WHERE primryid = ?";
            sqLiteDatabase.execSQL(query, new Object[]{id});
        } catch (Exception ignore) {

        } finally {
            UtilitySqlite.closeSqlite(sqLiteDatabase);
        }
    }

    /**
     * Remove rows with the given keyword
     *
     * @param keyname keyword value
     */
    public void deleteRowWhereKeyword(String keyname) {
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransactionNonExclusive();
            // Every row with this keyword is removed, so one call can delete several entries.
            String query = "DELETE FROM ZINIindexing WHERE keywrd = ?";
            sqLiteDatabase.execSQL(query, new Object[]{keyname});
        } catch (Exception ignore) {

        } finally {
            UtilitySqlite.closeSqlite(sqLiteDatabase);
        }
    }

    /**
     * Remove rows with the given title
     *
     * @param title indexed message title
     */
    public void deleteRowWhereTitle(String title) {
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransactionNonExclusive();
            String query = "DELETE FROM ZINIindexing WHERE title = ?";
            sqLiteDatabase.execSQL(query, new Object[]{title});
        } catch (Exception ignore) {
        } finally {
            UtilitySqlite.closeSqlite(sqLiteDatabase);
        }
    }

    /**
     * Get all index entries from the table
     */
    public ArrayList<ModelAppIndexing> getAllData() {
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        // Columns are later read by name through getColumnIndex, so the order of this array does
        // not matter when reading.
        String[] hint = {"primryid", "title", "descrp", "ul", "keywrd", "isPersonal", "name", "img", "msg",
                "lasttime", "tye"};
        ArrayList<ModelAppIndexing> arrayList = new ArrayList<>();
        // The cursor is opened before the try block, so an exception here is not swallowed.
        Cursor cursor = sqLiteDatabase.query("ZINIindexing", hint, null, null, null, null, null);

        try {
            sqLiteDatabase.beginTransactionNonExclusive();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // isPersonal and tye are read as ints and all other columns as strings, in
                        // the argument order the ModelAppIndexing constructor expects.
                        arrayList.add(new ModelAppIndexing(cursor.getString(cursor.getColumnIndex("primryid")),
                                cursor.getString(cursor.getColumnIndex("title")),
                                cursor.getString(cursor.getColumnIndex("descrp")),
                                cursor.getString(cursor.getColumnIndex("ul")),
                                cursor.getString(cursor.getColumnIndex("keywrd")),
                                cursor.getInt(cursor.getColumnIndex("isPersonal")),
                                cursor.getString(cursor.getColumnIndex("name")),
                                cursor.getString(cursor.getColumnIndex("img")),
                                cursor.getString(cursor.getColumnIndex("msg")),
                                cursor.getString(cursor.getColumnIndex("lasttime")),
                                cursor.getInt(cursor.getColumnIndex("tye"))));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ignore) {

        } finally {
            UtilitySqlite.closeSqliteWithCursor(sqLiteDatabase, cursor);
        }
        return arrayList;
    }

    /**
     * Insert or replace an indexing entry
     *
     * @param modelAppIndexing indexing information item
     */
    public void insertData(ModelAppIndexing modelAppIndexing) {
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        SQLiteStatement statement;
        // Called on the handle before the statement is compiled, in place of the
        // beginTransactionNonExclusive call the other methods make.
        UtilitySqlite.helpingMethod(sqLiteDatabase);

        try {
            // The eleven values are positional, so they are bound in the table's column order. A
            // row that clashes on a unique key is replaced.
            statement = sqLiteDatabase.compileStatement("INSERT OR REPLACE INTO ZINIindexing VALUES (?,?,?,?,?,?,?,?,?,?,?);");
            statement.clearBindings();
            statement.bindString(1, modelAppIndexing.getId());
            // Single quotes are removed from free-text fields, so "Bob's page" is stored as "Bobs
            // page". A null field throws here; the catch drops it and no row is written.
            statement.bindString(2, modelAppIndexing.getTitle().replaceAll("'", ""));
            statement.bindString(3, modelAppIndexing.getDescription().replaceAll("'", ""));
            statement.bindString(4, modelAppIndexing.getUrl().replaceAll("'", ""));
            // The id, keyword and date are bound unchanged, because only the text fields have
            // quotes removed.
            statement.bindString(5, modelAppIndexing.getKeyword());
            statement.bindLong(6, modelAppIndexing.getIsPersonal());
            statement.bindString(7, modelAppIndexing.getName().replaceAll("'", ""));
            statement.bindString(8, modelAppIndexing.getImage().replaceAll("'", ""));
            statement.bindString(9, modelAppIndexing.getText().replaceAll("'", ""));
            statement.bindString(10, modelAppIndexing.getDate());
            statement.bindLong(11, modelAppIndexing.getType());
            statement.execute();
            statement.close();
        } catch (Exception ignore) {

        } finally {
            UtilitySqlite.closeSqlite(sqLiteDatabase);
        }
    }

}
