package ai.alleno.database;

import ai.alleno.models.utility.ModelDialog;
import ai.alleno.utils.utility.UtilitySqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * Database class for country code information
 */
public class DBCountry {

    private DatabaseHandler handler;

    /**
     * Establish connection to initialize database base instance.
     *
     * @param context standard component representation
     */
    public DBCountry(Context context) {
        handler = new DatabaseHandler(context);
    }

    /**
     * This method is used to get country information from database
     *
     * @param query query statement
     * @return country information of the first matching row, or null
     */
    private ModelDialog queryCountry(String query) {
        return queryCountry(query, null);
    }

    /**
     * This method is used to get country information from database
     *
     * @param query         query statement
     * @param selectionArgs values bound to the placeholders of the query
     * @return country information of the first matching row, or null
     */
    private ModelDialog queryCountry(String query, String[] selectionArgs) {
        ModelDialog modelDialog = null;
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();

        Cursor cursor = sqLiteDatabase.rawQuery(query, selectionArgs);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first row is used, and the query must return the name, cc, iso and
                    // pp columns. No row or any exception yields null.
                    modelDialog = new ModelDialog(cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getInt(cursor.getColumnIndex("cc")),
                            cursor.getString(cursor.getColumnIndex("iso")),
                            cursor.getString(cursor.getColumnIndex("pp")));
                }
            }
        } catch (Exception ignore) {

        } finally {
            UtilitySqlite.closeSqliteWithCursor(sqLiteDatabase, cursor);
        }
        return modelDialog;
    }

    /**
     * Check whether the country table has any rows
     *
     * @return a boolean value indicating whether the table is empty or not
     */
    public boolean IsEmpty() {
        int count = 0;

        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();

        Cursor cursor = sqLiteDatabase.query("ZINI_COUNTRY", new String[]{"cc"},
                null, null, null, null, null);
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

    /**
     * Get all countries from the database
     *
     * @param arrayList list the countries are added to
     */
    public ArrayList<ModelDialog> getAllCountry(ArrayList<ModelDialog> arrayList) {
        String[] hint = {"cc", "name", "iso", "pp"};
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();
        Cursor cursor = sqLiteDatabase.query("ZINI_COUNTRY", hint, null, null, null, null, null);

        // Rows are appended to the caller's list, which is not cleared first and is returned as
        // the same instance. An empty table leaves it unchanged.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                arrayList.add(new ModelDialog(cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getInt(cursor.getColumnIndex("cc")),
                        cursor.getString(cursor.getColumnIndex("iso")),
                        cursor.getString(cursor.getColumnIndex("pp"))));
            } while (cursor.moveToNext());
        }
        UtilitySqlite.closeSqliteWithCursor(sqLiteDatabase, cursor);
        return arrayList;
    }

    /**
     * Get country information by code
     *
     * @param cc country code
     */
    public ModelDialog getCountryByCode(int cc) {
        // cc is an int, so the concatenated text is always a plain number. getCountryByIso binds
        // its string instead.
        return queryCountry("SELECT * FROM ZINI_COUNTRY WHERE cc = " + cc);
    }

    /**
     * Get country information by iso
     *
     * @param iso iso value
     */
    public ModelDialog getCountryByIso(String iso) {
        return queryCountry("SELECT * FROM ZINI_COUNTRY WHERE iso = ?", new String[]{iso});
    }

    /**
     * Insert list of country information into a single table
     *
     * @param modelDialogs countries to insert
     */
    public void insertCountry(ArrayList<ModelDialog> modelDialogs) {
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        SQLiteStatement statement;
        sqLiteDatabase.beginTransactionNonExclusive();
        try {
            statement = sqLiteDatabase.compileStatement("INSERT OR REPLACE INTO ZINI_COUNTRY VALUES (?,?,?,?);");
            // One compiled statement is reused for every country, with its bindings cleared per
            // row. A null name, ISO or flag url makes bindString throw. Any exception stops the
            // loop, so later countries are not inserted and nothing is reported.
            for (int i = 0; i < modelDialogs.size(); i++) {
                ModelDialog modelDialog = modelDialogs.get(i);
                statement.clearBindings();
                statement.bindLong(1, modelDialog.getCountryCode());
                statement.bindString(2, modelDialog.getCountryName());
                statement.bindString(3, modelDialog.getCountryISO());
                statement.bindString(4, modelDialog.getFlagUrl());
                statement.execute();
            }
            statement.close();

            UtilitySqlite.closeSqlite(sqLiteDatabase);
        } catch (Exception ignore) {

        }
    }

    /**
     * Find the country code a number starts with
     *
     * @param number number of the contact
     * @return country code from a contact number, or -1
     */
    public int isCodeAvailable(String number){
        String[] hint = {"cc"};
        SQLiteDatabase sqLiteDatabase = handler.getWritableDatabase();
        sqLiteDatabase.beginTransactionNonExclusive();
        Cursor cursor = sqLiteDatabase.query("ZINI_COUNTRY", hint, null, null, null, null, null);
        int cc = -1;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        // Every row is checked and a later match overwrites an earlier one, so the
                        // result is the code of the last matching row in table order. For
                        // "9198..." with codes 9 and 91 both stored, either may be returned
                        // depending on row order. A number with a leading '+' never matches. No
                        // match, an empty table or a null number gives -1.
                        if (number.startsWith(String.valueOf(cursor.getInt(cursor.getColumnIndex("cc"))))) {
                            cc = cursor.getInt(cursor.getColumnIndex("cc"));
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ignore) {

        } finally {
            UtilitySqlite.closeSqliteWithCursor(sqLiteDatabase, cursor);
        }
        return cc;
    }

}
