/*
 * Keeps recently searched places in the ZINI_R_SEARCH table. insertData writes one
 * ModelGoogleSearch per place, and getAll, getAllFull and getByCharacters read rows back into new
 * ModelGoogleSearch objects. Every method gets a writable handle from its DatabaseHandler, calls
 * UtilitySqlite.helpingMethod on it before running any SQL, and ends by giving the handle (and any
 * cursor) to UtilitySqlite to close. Errors inside the try blocks are caught and dropped. Callers
 * then get an empty or partly filled list, or no write, rather than an exception.
 */
package ai.alleno.database;

import ai.alleno.models.utility.ModelGoogleSearch;
import ai.alleno.utils.utility.UtilitySqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * Database class for recently searched places
 */
public class DBRecentSearched {

    /**
     * Created once per instance. Each method opens and closes its own database through it, so no
     * open handle lasts between calls.
     */
    private final DatabaseHandler handler;

    /**
     * Establish connection to initialize database base instance.
     *
     * @param context standard component representation
     */
    public DBRecentSearched(Context context) {
        handler = new DatabaseHandler(context);
    }

    /**
     * Remove all recent searches
     */
    public void deleteAll() {
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        // Runs before the try block, so an exception from it reaches the caller, while a failing
        // DELETE is swallowed.
        UtilitySqlite.helpingMethod(sqLiteDatabase);
        try {
            // There is no WHERE clause, so the whole search history is cleared.
            String query = "DELETE FROM ZINI_R_SEARCH";
            sqLiteDatabase.execSQL(query);
        } catch (Exception ignore) {
        } finally {
            UtilitySqlite.closeSqlite(sqLiteDatabase);
        }
    }

    /**
     * Get all recent searches
     */
    public ArrayList<ModelGoogleSearch> getAll() {
        ArrayList<ModelGoogleSearch> arrayList = new ArrayList<>();
        String[] hint = {"prim", "secndry", "placeid", "tye", "lat", "lng", "name"};
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        UtilitySqlite.helpingMethod(sqLiteDatabase);

        // Declared before the try block so the finally block can pass it on even when the query
        // itself throws.
        Cursor cursor = null;

        try {
            // The query runs inside the try block, so a failing query gives an empty list instead
            // of an exception.
            cursor = sqLiteDatabase.query("ZINI_R_SEARCH", hint, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ModelGoogleSearch item = new ModelGoogleSearch();
                        item.setPrimary(cursor.getString(cursor.getColumnIndex("prim")));
                        item.setSecondary(cursor.getString(cursor.getColumnIndex("secndry")));
                        item.setPlaceId(cursor.getString(cursor.getColumnIndex("placeid")));
                        item.setType(cursor.getInt(cursor.getColumnIndex("tye")));
                        // The coordinates are read as doubles, matching the bindDouble calls in
                        // insertData.
                        item.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
                        item.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
                        arrayList.add(item);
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
     * Get all recent searches with name, url and contact number
     */
    public ArrayList<ModelGoogleSearch> getAllFull() {
        ArrayList<ModelGoogleSearch> arrayList = new ArrayList<>();
        // Same columns as getAll, plus ul and nuber, which are copied into the url and contact
        // number fields below.
        String[] hint = {"prim", "secndry", "placeid", "tye", "lat", "lng", "name", "ul", "nuber"};
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        UtilitySqlite.helpingMethod(sqLiteDatabase);

        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query("ZINI_R_SEARCH", hint, null, null, null, null, null);
            // An empty table makes moveToFirst false, so the loop is skipped and an empty list is
            // returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ModelGoogleSearch item = new ModelGoogleSearch();
                    item.setPrimary(cursor.getString(cursor.getColumnIndex("prim")));
                    item.setSecondary(cursor.getString(cursor.getColumnIndex("secndry")));
                    item.setPlaceId(cursor.getString(cursor.getColumnIndex("placeid")));
                    item.setType(cursor.getInt(cursor.getColumnIndex("tye")));
                    item.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
                    item.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
                    // Unlike getAll, the name column is copied into the item, as its full name.
                    item.setFullName(cursor.getString(cursor.getColumnIndex("name")));
                    item.setUrl(cursor.getString(cursor.getColumnIndex("ul")));
                    item.setContactNumber(cursor.getString(cursor.getColumnIndex("nuber")));
                    arrayList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignore) {

        } finally {
            UtilitySqlite.closeSqliteWithCursor(sqLiteDatabase, cursor);
        }
        return arrayList;
    }

    /**
     * Get recent searches whose primary text contains the given string
     */
    public ArrayList<ModelGoogleSearch> getByCharacters(String value, int limit) {
        ArrayList<ModelGoogleSearch> arrayList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        UtilitySqlite.helpingMethod(sqLiteDatabase);

        Cursor cursor = null;
        try {
            // The text is wrapped in % wildcards, so a match can sit anywhere in prim. For
            // example, "ma" becomes "%ma%", which matches "Main Street", because SQLite's LIKE
            // ignores ASCII case by default. A % or _ typed in value also acts as a wildcard.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM ZINI_R_SEARCH WHERE prim LIKE ?",
                    new String[]{"%" + value + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ModelGoogleSearch item = new ModelGoogleSearch();
                    item.setPrimary(cursor.getString(cursor.getColumnIndex("prim")));
                    item.setSecondary(cursor.getString(cursor.getColumnIndex("secndry")));
                    item.setPlaceId(cursor.getString(cursor.getColumnIndex("placeid")));
                    item.setType(cursor.getInt(cursor.getColumnIndex("tye")));
                    item.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
                    item.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
                    arrayList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignore) {

        } finally {
            UtilitySqlite.closeSqliteWithCursor(sqLiteDatabase, cursor);
        }
        return arrayList;
    }

    /**
     * Insert or replace a recent search
     *
     * @param modelGoogleSearch searched place
     */
    public void insertData(ModelGoogleSearch modelGoogleSearch) {
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        SQLiteStatement statement;
        UtilitySqlite.helpingMethod(sqLiteDatabase);

        try {
            // Ten positional values, bound in the table's column order. A row that clashes on a
            // unique key is overwritten, so searching the same place again replaces the stored
            // row.
            statement = sqLiteDatabase.compileStatement("INSERT OR REPLACE INTO ZINI_R_SEARCH VALUES (?,?,?,?,?,?,?,?,?,?);");
            statement.clearBindings();
            // The place id and the contact number are bound unchanged, while the other text fields
            // have their single quotes removed.
            statement.bindString(1, modelGoogleSearch.getPlaceId());
            // Removes single quotes: "Joe's Diner" is stored as "Joes Diner". A null primary text
            // throws here; the catch drops it and nothing is written.
            statement.bindString(2, modelGoogleSearch.getPrimary().replaceAll("'", ""));
            statement.bindString(3, modelGoogleSearch.getSecondary().replaceAll("'", ""));
            statement.bindLong(4, modelGoogleSearch.getType());
            statement.bindDouble(5, modelGoogleSearch.getLatitude());
            statement.bindDouble(6, modelGoogleSearch.getLongitude());
            statement.bindString(7, modelGoogleSearch.getFullName().replaceAll("'", ""));
            statement.bindString(8, modelGoogleSearch.getUrl().replaceAll("'", ""));
            statement.bindString(9, modelGoogleSearch.getContactNumber());
            statement.bindString(10, modelGoogleSearch.getAddress().replaceAll("'", ""));
            statement.execute();
            statement.close();
        } catch (Exception ignore) {
        } finally {
            UtilitySqlite.closeSqlite(sqLiteDatabase);
        }
    }

    /**
     * Checking table is already empty or not
     *
     * @return a boolean value indicating whether the table is empty or not
     */
    public boolean isEmpty() {
        int count = 0;
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        UtilitySqlite.helpingMethod(sqLiteDatabase);
        // The query runs before any try block, so an exception from it reaches the caller.
        Cursor cursor = sqLiteDatabase.query("ZINI_R_SEARCH",
                new String[]{"prim"}, null, null, null, null, null);

        if (cursor != null) {
            // Steps through every row to count them, and any count above zero returns false.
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
        } else {
            // A null cursor is treated as an empty table.
            UtilitySqlite.closeSqliteWithCursor(sqLiteDatabase, cursor);
            return true;
        }
    }

}
