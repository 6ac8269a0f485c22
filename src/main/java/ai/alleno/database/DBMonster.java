/*
 * Stores a chat history in SQLite and reads it back: chat rows live in ZINITCMonsterC, and images,
 * link previews, image-upload responses and assessment headers live in four side tables keyed by
 * uniqeid, msgid or pid. Public methods get the writable database from DatabaseHandler, begin a
 * non-exclusive transaction and run the private insert or load helpers on that same handle. Ending
 * the transaction and closing the handle and cursor are left to UtilitySqlite. Inserts pass
 * message text through HelperRemoveDust.handleToSaveIntoDB, and reads pass it back through
 * implementThings, implementThingsOptions or, when a search term is given,
 * implementThingsForSearch, which also needs the searchText field. Caught failures are logged or
 * dropped and show up as -1, false, 0 or a partly filled list.
 */
package ai.alleno.database;

import ai.alleno.models.ModelAbout;
import ai.alleno.models.ModelAdvise;
import ai.alleno.models.ModelChatParent;
import ai.alleno.models.ModelImage;
import ai.alleno.models.ModelImageResponse;
import ai.alleno.models.ModelImageUploadResponse;
import ai.alleno.models.ModelUrl;
import ai.alleno.models.ui.chat.ModelAssessment;
import ai.alleno.utils.helpers.HelperRemoveDust;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilitySqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one DatabaseHandler and keeps no open handle between calls, so each method
 * opens the database and hands it back to UtilitySqlite within the same call.
 */
public class DBMonster {

    /**
     * Source of the writable handle that every method uses, the read-only queries included.
     */
    private DatabaseHandler databaseHandler;
    /**
     * Search term with its first letter upper-cased. selectAllRowsSearch sets it, and so does
     * selectDataForAssessment when given a term; loadImageResponses and loadUrl pass it to
     * implementThingsForSearch. It keeps its last value between calls, so it is current only right
     * after one of those two methods sets it.
     */
    private String searchText;

    public DBMonster(Context context) {
        databaseHandler = new DatabaseHandler(context);
    }

    /**
     * True only for a non-null object that holds the key with a value other than JSON null. For
     * {"lastMessage": null} it gives false for lastMessage, so the type-19 readers skip that field
     * instead of reading it.
     */
    private boolean hasNonNullKey(JSONObject obj, String key) {
        return obj != null && obj.has(key) && !obj.isNull(key);
    }

    /**
     * Returns the uniqeid of the first row the query gives for msgId, or -1 when none matches.
     * msgId goes into the SQL as a number literal. insertIntoChildAtNewMessage uses this after
     * writing a server message, which carries its msgid.
     */
    private int getUniqueIdByMessageId(SQLiteDatabase database, long msgId, String localTime) {

        int uniquId = -1;

        Cursor cursor = database.rawQuery("SELECT uniqeid FROM ZINITCMonsterC WHERE msgid = " + msgId, null);

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                uniquId = cursor.getInt(cursor.getColumnIndex("uniqeid"));
                cursor.close();
                cursor = null;
            }
        }


        // Reached with an open cursor only when the query returned no rows, because the branch
        // above already closed it after reading one.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        return uniquId;
    }

    /**
     * Returns the newest row whose lasttime equals the given text (the row just inserted, even
     * when an older row has the same second), or -1. A null localTime is looked up as the text
     * "null", which matches how insertChatParent stores a null timestamp.
     */
    private int getUniqueIdByTimeStamp(SQLiteDatabase database, String localTime) {

        int uniquId = -1;

        Cursor cursor = database.rawQuery("SELECT uniqeid FROM ZINITCMonsterC WHERE lasttime = ? ORDER BY uniqeid DESC", new String[]{String.valueOf(localTime)});

        if (cursor != null) {
            if(cursor.moveToFirst()) {
                uniquId = cursor.getInt(cursor.getColumnIndex("uniqeid"));
                cursor.close();
                cursor = null;
            }
        }


        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        return uniquId;
    }

/**
 * Finds an image row by the text in one column. URL is the column name and goes into the SQL as
 * written, while stuff is bound. Callers pass "fName" with a file path or "img" with image text.
 * String.valueOf turns a null value into "null", which matches how insertImage and
 * insertIntoChildBulk store nulls. Returns -1 when nothing matches.
 */
private int getImageUniqueIdByColumn(SQLiteDatabase database, String URL, String stuff) {

    int uniquId = -1;

    Cursor cursor = database.rawQuery("SELECT uniqeid FROM ZINITCMonsterCImage WHERE "+URL+" = ?", new String[]{String.valueOf(stuff)});

    if (cursor != null) {
        if(cursor.moveToFirst()) {
            uniquId = cursor.getInt(cursor.getColumnIndex("uniqeid"));
            cursor.close();
            cursor = null;
        }
    }


    if (cursor != null) {
        cursor.close();
        cursor = null;
    }
    return uniquId;
}


    /**
     * Adds an image row holding only the file path, size and progress. No uniqeid is written and
     * execSQL returns nothing, so the caller looks the row up afterwards by fName. A null path is
     * stored as the text "null". Errors are logged and swallowed, so the caller sees them only as
     * a failed lookup.
     */
    private void insertImage(SQLiteDatabase database, ModelImage modelImage) {
        try {
            database.execSQL("INSERT OR REPLACE INTO ZINITCMonsterCImage (fName,det,pro) " +
                    "VALUES(?,?,?)",
                    new Object[]{String.valueOf(modelImage.getFilePath()), modelImage.getFileSize(), modelImage.getProgressStatus()});
        } catch (Exception e) {
            L.log(e.getMessage());
        }
    }



    /**
     * Writes every column of a chat row from the model. Each text goes through String.valueOf, so
     * a null is stored as the text "null", and readChatRow skips that text on specialist and
     * diseaseList. The title comes from the upload response when there is one. imageUniqueId is
     * the image's database id or 0, so a caller storing an image must set that id first. A failure
     * is logged, not thrown, so the caller goes on and its id lookup decides the result.
     */
    private void insertChatParent(SQLiteDatabase database, ModelChatParent modelChatParent) {
        try {
            database.execSQL("INSERT OR REPLACE INTO ZINITCMonsterC (msgid,pid,title,ul,msg," +
                    "specialist,diseaseList,options,tye,sender,lasttime,imageUniqueId,sttus) " +
                    "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            modelChatParent.getMessageId(),
                            modelChatParent.getParentId(),
                            String.valueOf(modelChatParent.getModelImageUploadResponse() != null ? HelperRemoveDust.handleToSaveIntoDB(modelChatParent.getModelImageUploadResponse().getTitle()) : null),
                            String.valueOf(modelChatParent.getUrl()),
                            String.valueOf(HelperRemoveDust.handleToSaveIntoDB(modelChatParent.getMessage())),
                            String.valueOf(HelperRemoveDust.handleToSaveIntoDB(modelChatParent.getSpecialist())),
                            String.valueOf(HelperRemoveDust.handleToSaveIntoDB(modelChatParent.getDiseaseList())),
                            String.valueOf(HelperRemoveDust.handleToSaveIntoDB(modelChatParent.getOptions())),
                            modelChatParent.getType(),
                            modelChatParent.getUserType(),
                            String.valueOf(modelChatParent.getTimeStamp()),
                            (modelChatParent.getModelImage() != null ? modelChatParent.getModelImage().getDatabaseId() : 0L),
                            modelChatParent.getStatus()});


        } catch (Exception e) {
            L.log(e.getMessage());
        }
    }



    /**
     * Adds one row per response under the given msgid and pid, with title and description cleaned
     * for storage. The try wraps the whole loop: a failure part-way, or a null list, stops the
     * remaining rows and is only logged.
     */
    private void insertImageResponses(SQLiteDatabase database, long messageId, long parentId, ArrayList<ModelImageResponse> stuffs) {
        try {


            for (ModelImageResponse eachStuff: stuffs) {
                database.execSQL("INSERT INTO ZINITCMonsterImageResponse (pid,msgid,title,descrp,ul) " +
                        "VALUES(?,?,?,?,?)",
                        new Object[]{
                                parentId,
                                messageId,
                                String.valueOf(HelperRemoveDust.handleToSaveIntoDB(eachStuff.getTitle())),
                                String.valueOf(HelperRemoveDust.handleToSaveIntoDB(eachStuff.getDescription())),
                                String.valueOf(eachStuff.getUrl())});
            }

        } catch (Exception e) {
            L.log(e.getMessage());
        }
    }



    /**
     * Stores only ul and title for a link message; ttlul, descrp and img are filled later by
     * updateChildUrl. The ModelUrl's title is replaced in place by its cleaned form before the
     * write, so the caller's object changes too. A missing ModelUrl throws inside the try and is
     * only logged.
     */
    private void insertUrl(SQLiteDatabase database, ModelChatParent modelChatParent) {
        try {

            modelChatParent.getModelUrl().setTitle(HelperRemoveDust.handleToSaveIntoDB(modelChatParent.getModelUrl().getTitle()));

                database.execSQL("INSERT INTO ZINITCMonsterURL (msgid,pid,ul,title) " +
                        "VALUES(?,?,?,?)",
                        new Object[]{
                                modelChatParent.getMessageId(),
                                modelChatParent.getParentId(),
                                String.valueOf(modelChatParent.getModelUrl().getUrl()),
                                String.valueOf(modelChatParent.getModelUrl().getTitle())});

        } catch (Exception e) {
            L.log(e.getMessage());
        }
    }

    /**
     * Fills modelImage from the image row whose uniqeid equals the model's current database id.
     * With no such row, the model keeps its values. Errors close the cursor and return without any
     * notice.
     */
    private void loadImage(SQLiteDatabase database, ModelImage modelImage) {
        Cursor imageCursor = database.rawQuery("SELECT * FROM ZINITCMonsterCImage WHERE uniqeid = "+modelImage.getDatabaseId(), null);
        try {
            if( imageCursor.moveToFirst() ){
                modelImage.setDatabaseId(imageCursor.getLong(imageCursor.getColumnIndex("uniqeid")));
                modelImage.setImage(imageCursor.getString(imageCursor.getColumnIndex("img")));
                modelImage.setFileSize(imageCursor.getInt(imageCursor.getColumnIndex("det")));
                modelImage.setProgressStatus(imageCursor.getInt(imageCursor.getColumnIndex("pro")));
            }
        }catch (Exception ex){
            if ( imageCursor != null ){
                imageCursor.close();
            }
            imageCursor = null;
            return;
        }finally {
            if ( imageCursor != null ){
                imageCursor.close();
            }
        }
    }

    /**
     * Builds the response list of a type-10 message from every row with its msgid. With a
     * non-empty searchItem, titles and descriptions go through implementThingsForSearch together
     * with the searchText field, so a search caller must set that field first; otherwise
     * implementThings is used. A null title or description column leaves that field unset on the
     * response.
     */
    private void loadImageResponses(SQLiteDatabase database, ModelImageUploadResponse modelImageUploadResponse, ModelChatParent modelChatParent, String searchItem) {

        Cursor imageUploadResponsesCursor = database.rawQuery("SELECT * FROM ZINITCMonsterImageResponse WHERE msgid = " + modelChatParent.getMessageId(), null);
        ArrayList<ModelImageResponse> modelImageResponses = new ArrayList<>();
        ModelImageResponse modelImageResponse;

        try {


            if (imageUploadResponsesCursor != null) {
                if (imageUploadResponsesCursor.moveToFirst()) {
                    do {
                        modelImageResponse = new ModelImageResponse();
                        modelImageResponse.setUrl(imageUploadResponsesCursor.getString(imageUploadResponsesCursor.getColumnIndex("ul")));
                        if (imageUploadResponsesCursor.getString(imageUploadResponsesCursor.getColumnIndex("title")) != null) {
                            if(!searchItem.equals("")){
                                modelImageResponse.setTitle(
                                        HelperRemoveDust.implementThingsForSearch(
                                                searchItem,
                                                searchText,
                                                imageUploadResponsesCursor.getString(imageUploadResponsesCursor.getColumnIndex("title"))));
                            }else {
                                modelImageResponse.setTitle(
                                        "" + HelperRemoveDust.implementThings(
                                                imageUploadResponsesCursor.getString(
                                                        imageUploadResponsesCursor.getColumnIndex("title"))));
                            }
                        }

                        if (imageUploadResponsesCursor.getString(imageUploadResponsesCursor.getColumnIndex("descrp")) != null) {
                            if(!searchItem.equals("")){
                                modelImageResponse.setDescription(
                                        HelperRemoveDust.implementThingsForSearch(
                                                searchItem,
                                                searchText,
                                                imageUploadResponsesCursor.getString(imageUploadResponsesCursor.getColumnIndex("descrp"))));
                            }else {
                                modelImageResponse.setDescription(HelperRemoveDust.implementThings(
                                        imageUploadResponsesCursor.getString(
                                                imageUploadResponsesCursor.getColumnIndex("descrp"))));
                            }
                        }

                        modelImageResponses.add(modelImageResponse);
                    } while (imageUploadResponsesCursor.moveToNext());

                }
            }
        } catch (Exception ex) {
            L.log(ex.getMessage());
        } finally {
            if (imageUploadResponsesCursor != null) {
                imageUploadResponsesCursor.close();
            }
        }

        // Runs after the try, so a read error still leaves a list on the upload response, empty or
        // partial.
        modelImageUploadResponse.setResponseArrayList(modelImageResponses);
    }

    /**
     * Reads the first URL row of the message into a new ModelUrl and attaches it. With no row,
     * modelChatParent keeps whatever ModelUrl it had. As in loadImageResponses, search mode needs
     * the searchText field set first. Any error is dropped without logging and leaves the new
     * ModelUrl unattached.
     */
    private void loadUrl(SQLiteDatabase database, ModelChatParent modelChatParent, String searchItem) {
        Cursor urlCursor = database.rawQuery("SELECT * FROM ZINITCMonsterURL WHERE msgid = "+modelChatParent.getMessageId(), null);
        try {
            if ( urlCursor.moveToFirst() ){
                ModelUrl modelUrl = new ModelUrl();
                if(!searchItem.equals("")){
                    if(urlCursor.getString(urlCursor.getColumnIndex("ttlul")) != null) {
                        modelUrl.setTitleUrl(
                                HelperRemoveDust.implementThingsForSearch(
                                        searchItem,
                                        searchText,
                                        urlCursor.getString(urlCursor.getColumnIndex("ttlul"))));
                    }
                    if(urlCursor.getString(urlCursor.getColumnIndex("descrp")) != null) {
                        modelUrl.setDesc(
                                HelperRemoveDust.implementThingsForSearch(
                                        searchItem,
                                        searchText,
                                        urlCursor.getString(urlCursor.getColumnIndex("descrp"))));
                    }
                    if(urlCursor.getString(urlCursor.getColumnIndex("title")) != null) {
                        modelUrl.setTitle(
                                HelperRemoveDust.implementThingsForSearch(
                                        searchItem,
                                        searchText,
                                        urlCursor.getString(urlCursor.getColumnIndex("title"))));
                    }
                }else {
                    if(urlCursor.getString(urlCursor.getColumnIndex("ttlul")) != null) {
                        modelUrl.setTitleUrl(HelperRemoveDust.implementThings(
                                urlCursor.getString(
                                        urlCursor.getColumnIndex("ttlul"))));
                    }
                    if(urlCursor.getString(urlCursor.getColumnIndex("descrp")) != null) {
                        modelUrl.setDesc(HelperRemoveDust.implementThings(
                                urlCursor.getString(
                                        urlCursor.getColumnIndex("descrp"))));
                    }
                    if(urlCursor.getString(urlCursor.getColumnIndex("title")) != null) {
                        modelUrl.setTitle(HelperRemoveDust.implementThings(
                                urlCursor.getString(
                                        urlCursor.getColumnIndex("title"))));
                    }
                }
                // hasData is decided before img is copied in below. insertUrl writes only ul and
                // title, so the description and title URL tested here exist only for rows that
                // went through updateChildUrl.
                if(modelUrl.getImage() != null || modelUrl.getDesc() != null || modelUrl.getTitleUrl() != null) {
                    modelUrl.setHasData(true);
                }
                modelUrl.setImage(urlCursor.getString(urlCursor.getColumnIndex("img")));
                modelUrl.setUrl(urlCursor.getString(urlCursor.getColumnIndex("ul")));
                modelChatParent.setModelUrl(modelUrl);
            }
        }catch (Exception ex){

        }finally {
            if ( urlCursor != null ){
                urlCursor.close();
            }
        }
    }



    /**
     * Empties all five tables in one transaction; errors are logged.
     */
    public void deleteAllRows() {
        SQLiteDatabase db = databaseHandler.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            db.execSQL("DELETE FROM ZINITCMonsterC");
            db.execSQL("DELETE FROM ZINITCMonsterCImage");
            db.execSQL("DELETE FROM ZINITCMonsterAssessment");
            db.execSQL("DELETE FROM ZINITCMonsterURL");
            db.execSQL("DELETE FROM ZINITCMonsterImageResponse");
        } catch (Exception ex) {
            L.log(ex.getMessage());
        } finally {
            UtilitySqlite.closeSqlite(db);
        }

    }

    /**
     * Removes only the assessment header; chat rows with that pid stay in ZINITCMonsterC. Errors
     * are dropped.
     */
    public void deleteAssessmentRow(long pid) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            database.execSQL("DELETE FROM ZINITCMonsterAssessment WHERE pid = " + pid);
        } catch (Exception ex) {
        } finally {
            UtilitySqlite.closeSqlite(database);
        }
    }

    /**
     * Removes only the chat row; the image, URL and response rows linked to it are left in place.
     * Errors are dropped.
     */
    public void deleteRow(long uniqueId) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            database.execSQL("DELETE FROM ZINITCMonsterC WHERE uniqeid = " + uniqueId);
        } catch (Exception ex) {
        } finally {
            UtilitySqlite.closeSqlite(database);
        }
    }

    /**
     * Uses the one uniqueId as the key in both the chat table and the image table.
     */
    public void deleteRowImage(long uniqueId) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            database.execSQL("DELETE FROM ZINITCMonsterC WHERE uniqeid = " + uniqueId);
            database.execSQL("DELETE FROM ZINITCMonsterCImage WHERE uniqeid = " + uniqueId);
        } catch (Exception ex) {
        } finally {
            UtilitySqlite.closeSqlite(database);
        }
    }

    /**
     * Counts chat rows. An error returns 0, which a caller cannot tell apart from an empty table.
     */
    public long getNumberOfRows() {
        long count = 0;
        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            count = DatabaseUtils.queryNumEntries(database, "ZINITCMonsterC");
        } catch (Exception ex) {
            return 0L;
        } finally {
            UtilitySqlite.closeSqlite(database);
        }
        return count;
    }

    /**
     * Stores a user's image message. The image row is written first, then its id is looked up by
     * file path and set on the model, so that insertChatParent can write it into imageUniqueId.
     * With those steps in the other order, the chat row would hold whatever image id the model had
     * before. A null ModelImage throws inside the try and returns -1.
     */
    public long insertImageIntoChildByUser(ModelChatParent modelChatParent) {
        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        int uniqueId = -1;


        try {

            database.beginTransactionNonExclusive();
            insertImage(database, modelChatParent.getModelImage());
            // If several image rows share the path, the first row the query returns supplies the
            // id.
            modelChatParent.getModelImage().setDatabaseId(getImageUniqueIdByColumn(database, "fName", modelChatParent.getModelImage().getFilePath()));
            insertChatParent(database, modelChatParent);
            // The new chat row is found again by its lasttime text (the newest row with it). A
            // failure returns -1, widened to long.
            uniqueId = getUniqueIdByTimeStamp(database, modelChatParent.getTimeStamp());

        } catch (Exception ex) {
            L.log(ex.getMessage());
            return -1;
        } finally {
            UtilitySqlite.closeSqlite(database);
        }

        return uniqueId;
    }

    /**
     * Inserts or replaces one assessment header keyed by pid, with cleaned title and name and both
     * times stored as text. Errors are dropped without logging.
     */
    public void insertIntoAssessment(ModelAssessment modelAssessment) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {

            database.beginTransactionNonExclusive();
            database.execSQL("INSERT OR REPLACE INTO ZINITCMonsterAssessment (pid,title,name,starttime,lasttime) " +
                    "VALUES(?,?,?,?,?)",
                    new Object[]{
                            modelAssessment.getAssessmentId(),
                            String.valueOf(HelperRemoveDust.handleToSaveIntoDB(modelAssessment.getTitle())),
                            String.valueOf(HelperRemoveDust.handleToSaveIntoDB(modelAssessment.getName())),
                            String.valueOf(modelAssessment.getStartTime()),
                            String.valueOf(modelAssessment.getEndTime())});

        } catch (Exception ex) {
        } finally {
            UtilitySqlite.closeSqlite(database);
        }
    }

    /**
     * Makes the same write as insertIntoAssessment for a whole list in one transaction. A failure
     * stops the remaining items and is logged.
     */
    public void insertIntoBulkAssessment(ArrayList<ModelAssessment> modelAssessments) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            for (ModelAssessment modelAssessment : modelAssessments) {
                database.execSQL("INSERT OR REPLACE INTO ZINITCMonsterAssessment (pid,title,name,starttime,lasttime) " +
                        "VALUES(?,?,?,?,?)",
                        new Object[]{
                                modelAssessment.getAssessmentId(),
                                String.valueOf(HelperRemoveDust.handleToSaveIntoDB(modelAssessment.getTitle())),
                                String.valueOf(HelperRemoveDust.handleToSaveIntoDB(modelAssessment.getName())),
                                String.valueOf(modelAssessment.getStartTime()),
                                String.valueOf(modelAssessment.getEndTime())});
            }
        } catch (Exception ex) {
            L.log(ex.getMessage());
        } finally {
            UtilitySqlite.closeSqlite(database);
        }
    }

    /**
     * Stores a server message and the extra rows of its type: type 10 adds its image responses and
     * type 8 its URL row. Returns the uniqeid found by msgid, or -1. A type-10 message without an
     * upload response throws in this method after the chat row insert has run, and returns -1.
     */
    public int insertIntoChildAtNewMessage(ModelChatParent modelChatParent) {
        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            insertChatParent(database, modelChatParent);

            if(modelChatParent.getType() == 10){

                insertImageResponses(
                        database,
                        modelChatParent.getMessageId(),
                        modelChatParent.getParentId(),
                        modelChatParent.getModelImageUploadResponse().getResponseArrayList());

            }else if(modelChatParent.getType() == 8){

                insertUrl(
                        database,
                        modelChatParent);
             
            }

            // Server messages carry their msgid, so the new row is found by it rather than by
            // lasttime.
            return getUniqueIdByMessageId(database, modelChatParent.getMessageId(), modelChatParent.getTimeStamp());

        } catch (Exception ex) {
            L.log(ex.getMessage());
            return -1;
        } finally {
            UtilitySqlite.closeSqlite(database);
        }
    }

    /**
     * Stores a batch of server messages in one transaction. A type-9 item first gets an image row
     * holding only img, and that row's id is set on the model before the chat row is written.
     * Types 10 and 8 then get their responses or URL row as in insertIntoChildAtNewMessage. An
     * exception that no helper catches, such as a type-9 item without a ModelImage or a type-10
     * item without an upload response, ends the loop and skips the remaining items.
     */
    public void insertIntoChildBulk(ArrayList<ModelChatParent> modelChatParents) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {

            database.beginTransactionNonExclusive();

            for (ModelChatParent modelChatParent : modelChatParents) {
                if(modelChatParent.getType() == 9) {
                    database.execSQL("INSERT OR REPLACE INTO ZINITCMonsterCImage (img) " +
                            "VALUES(?)", new Object[]{String.valueOf(modelChatParent.getModelImage().getImage())});
                    // The row is found again by its img text, so an identical image stored earlier
                    // matches too, and the first row returned wins.
                    modelChatParent.getModelImage().setDatabaseId(getImageUniqueIdByColumn(database, "img",modelChatParent.getModelImage().getImage()));
                }

                // Runs after the type-9 id is set, so imageUniqueId points at the new image row.
                // For other types it is the model's image id, or 0.
                insertChatParent(database, modelChatParent);

                if(modelChatParent.getType() == 10){

                    insertImageResponses(
                            database,
                            modelChatParent.getMessageId(),
                            modelChatParent.getParentId(),
                            modelChatParent.getModelImageUploadResponse().getResponseArrayList());

                }else if(modelChatParent.getType() == 8){

                    insertUrl(
                            database,
                            modelChatParent);

                }
              
            }


        } catch (Exception ex) {
            L.log(ex.getMessage());
        } finally {
            UtilitySqlite.closeSqlite(database);
        }
    }

    /**
     * Stores a user's text message and returns its new uniqeid, or -1 on error. The model's
     * message is left in its cleaned form.
     */
    public int insertIntoChildByUser(ModelChatParent modelChatParent) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();

        try {
            database.beginTransactionNonExclusive();
            modelChatParent.setMessage(HelperRemoveDust.handleToSaveIntoDB(modelChatParent.getMessage()));
            // The values tye 5, sender 1 and sttus 0 are fixed. No msgid is written, so the new
            // row can only be found again by its lasttime text. The pid keeps an answer with its
            // assessment's conversation.
            database.execSQL("INSERT OR REPLACE INTO ZINITCMonsterC (pid,msg,tye,sender,lasttime,sttus) " +
                    "VALUES(?,?,5,1,?,0)",
                    new Object[]{
                            modelChatParent.getParentId(),
                            String.valueOf(HelperRemoveDust.handleToSaveIntoDB(modelChatParent.getMessage())),
                            String.valueOf(modelChatParent.getTimeStamp())});

            return getUniqueIdByTimeStamp(database, modelChatParent.getTimeStamp());
        } catch (Exception ex) {
            L.log(ex.getMessage());
            return -1;
        } finally {
            UtilitySqlite.closeSqlite(database);
        }


    }

    /**
     * True only when the chat table has no rows. An error gives false, so a failed count reads as
     * not empty.
     */
    public boolean isEmpty() {
        long count = 0;
        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            count = DatabaseUtils.queryNumEntries(database, "ZINITCMonsterC");

        } catch (Exception ex) {
            return false;
        } finally {
            UtilitySqlite.closeSqlite(database);
        }

        return (count == 0);
    }

    /**
     * Makes the same test as isEmpty on the assessment table, with the same false on error.
     */
    public boolean isEmptyAssessment() {
        long count = 0;
        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            count = DatabaseUtils.queryNumEntries(database, "ZINITCMonsterAssessment");

        } catch (Exception ex) {
            return false;
        } finally {
            UtilitySqlite.closeSqlite(database);
        }

        return (count == 0);
    }

    /**
     * Reads one page of chat rows, newest msgid first, and appends them to modelChatParents.
     * pageNo is the row offset in LIMIT offset,count, not a page index, and a limit of 0 means 30:
     * pageNo 60 with limit 0 gives LIMIT 60,30, which is rows 61 to 90. Rows with a null lasttime
     * are skipped but still count toward the limit, so a page may come back short. An error stops
     * the read and keeps the rows already added.
     */
    public void selectAllRows(ArrayList<ModelChatParent> modelChatParents, int pageNo, int limit) {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        String query = "SELECT uniqeid,pid,msgid,msg,specialist,diseaseList,title,ul,options,tye,sender,feedbak,lasttime,imageUniqueId,sttus" +
                " FROM ZINITCMonsterC ORDER BY msgid DESC LIMIT " + pageNo + "," + (limit == 0 ? 30 : limit);

        try {

            database = databaseHandler.getWritableDatabase();
            ModelChatParent modelChatParent;
            database.beginTransactionNonExclusive();
            cursor = database.rawQuery(query, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        modelChatParent = new ModelChatParent();
                        modelChatParent.setTimeStamp(cursor.getString(cursor.getColumnIndex("lasttime")));
                        // The message is set before readChatRow runs, because type 19 parses it as
                        // JSON there.
                        modelChatParent.setMessage(HelperRemoveDust.implementThings(cursor.getString(cursor.getColumnIndex("msg"))));
                        if (modelChatParent.getTimeStamp() != null) {
                            // The empty searchItem makes the type-10 and type-8 loaders use
                            // implementThings, so they never read searchText on this path.
                            readChatRow(database, cursor, modelChatParent, "");
                            modelChatParents.add(modelChatParent);
                        }

                    } while (cursor.moveToNext());

                }
            }

        } catch (Exception ex) {
            L.log(ex.getMessage());
        } finally {
            UtilitySqlite.closeSqliteWithCursor(database, cursor);
        }
    }

    /**
     * Reads a chat row's columns and its type's extra data into modelChatParent, whose message the
     * caller has set; selectAllRows and selectDataForAssessment share it. searchItem goes to the
     * loaders of types 10 and 8.
     */
    private void readChatRow(SQLiteDatabase database, Cursor cursor, ModelChatParent modelChatParent, String searchItem) throws JSONException {
        modelChatParent.setDatabaseId(cursor.getLong(cursor.getColumnIndex("uniqeid")));
        modelChatParent.setParentId(cursor.getLong(cursor.getColumnIndex("pid")));
        modelChatParent.setMessageId(cursor.getLong(cursor.getColumnIndex("msgid")));
        modelChatParent.setType(cursor.getInt(cursor.getColumnIndex("tye")));
        modelChatParent.setUserType(cursor.getInt(cursor.getColumnIndex("sender")));
        modelChatParent.setFeedback(cursor.getInt(cursor.getColumnIndex("feedbak")));
        modelChatParent.setStatus(cursor.getInt(cursor.getColumnIndex("sttus")));
        modelChatParent.setOptions(HelperRemoveDust.implementThingsOptions(cursor.getString(cursor.getColumnIndex("options"))));
        modelChatParent.setUrl(cursor.getString(cursor.getColumnIndex("ul")));

        // Type 10 keeps its upload-response title in the chat row's title column, where
        // insertChatParent wrote it; the responses themselves come from their own table.
        if (modelChatParent.getType() == 10) {

            ModelImageUploadResponse modelImageUploadResponse = new ModelImageUploadResponse();
            modelImageUploadResponse.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            loadImageResponses(database,modelImageUploadResponse, modelChatParent, searchItem);
            modelChatParent.setModelImageUploadResponse(modelImageUploadResponse);

        }else if(modelChatParent.getType() ==8){
            loadUrl(database, modelChatParent,searchItem);

        } else if(modelChatParent.getType() == 9){
            ModelImage modelImage = new ModelImage();
            // imageUniqueId links to ZINITCMonsterCImage. The 0 written for a message without an
            // image matches no row, and the ModelImage then keeps only this id.
            modelImage.setDatabaseId(cursor.getInt(cursor.getColumnIndex("imageUniqueId")));
            loadImage(database, modelImage);
            modelChatParent.setModelImage(modelImage);
        }else {
            // Type 2 stores its specialist list as a JSON array of strings and its disease list as
            // a JSON array of objects. A parse error or a missing key throws JSONException out to
            // the caller, whose catch ends the whole read.
            if (modelChatParent.getType() == 2) {

                String specialistName  = HelperRemoveDust.implementThingsOptions(cursor.getString(cursor.getColumnIndex("specialist")));
                // The text "null" marks an absent list; it is the form String.valueOf gives a null
                // in insertChatParent.
                if (specialistName != null && !specialistName.equals("null")) {

                    JSONArray jsonArray = new JSONArray(specialistName);

                    ArrayList<String> modelSpecialists = new ArrayList<>();

                    for (int x = 0; x < jsonArray.length(); x++) {
                        modelSpecialists.add(jsonArray.getString(x));
                    }

                    modelChatParent.setModelSpecialistList(modelSpecialists);
                }

                String diseaseName  = HelperRemoveDust.implementThingsOptions(cursor.getString(cursor.getColumnIndex("diseaseList")));
                if (diseaseName != null && !diseaseName.equals("null")) {
                    JSONArray jsonArray1 = new JSONArray(diseaseName);

                    // The list is created only for a non-empty array, so [] leaves the model's
                    // disease list as it was.
                    if(jsonArray1.length() > 0 ) {
                        modelChatParent.setModelDiseaseArrayList(new ArrayList<>());
                    }
                    for (int y = 0; y < jsonArray1.length(); y++) {
                        // Each object needs the keys disease, about and url; getString throws when
                        // one of them is missing.
                        JSONObject jsonObject = jsonArray1.getJSONObject(y);
                        ModelAbout modelAbout = new ModelAbout();
                        modelAbout.setTitle(jsonObject.getString("disease"));
                        modelAbout.setDesc(jsonObject.getString("about"));
                        modelAbout.setUrl(jsonObject.getString("url"));
                        modelAbout.setAppAttribute(104);
                        modelChatParent.getModelDiseaseArrayList().add(modelAbout);
                    }
                }

            } else if (modelChatParent.getType() == 19) {
                // Type 19 holds its content as JSON in msg itself, which the caller has already
                // cleaned. firstMessage, specialistMessage, lastMessage and message are each
                // optional, but every entry in message needs both question and answer.
                JSONObject jsonObject2 = new JSONObject(modelChatParent.getMessage());
                ModelAdvise modelAdvise = new ModelAdvise();
                if (hasNonNullKey(jsonObject2,"firstMessage")) {
                    modelAdvise.setTitle(HelperRemoveDust.implementThingsOptions(jsonObject2.getString("firstMessage")));
                }

                if (hasNonNullKey(jsonObject2,"specialistMessage")) {
                    modelAdvise.setSpecialistMessage(HelperRemoveDust.implementThingsOptions(jsonObject2.getString("specialistMessage")));
                }

                if (hasNonNullKey(jsonObject2,"lastMessage")) {
                    modelAdvise.setLastMessage(HelperRemoveDust.implementThingsOptions(jsonObject2.getString("lastMessage")));
                }

                if (hasNonNullKey(jsonObject2,"message")) {

                    JSONArray jsonArray1 = jsonObject2.getJSONArray("message");
                    JSONObject jsonObject3;
                    ArrayList<ModelAbout> modelAbouts = new ArrayList<>();
                    for (int y = 0; y < jsonArray1.length(); y++) {
                        jsonObject3 = jsonArray1.getJSONObject(y);
                        ModelAbout modelAbout = new ModelAbout();
                        modelAbout.setTitle(HelperRemoveDust.implementThingsOptions(jsonObject3.getString("question")));
                        modelAbout.setDesc(HelperRemoveDust.implementThingsOptions(jsonObject3.getString("answer")));
                        modelAbouts.add(modelAbout);
                    }
                    modelAdvise.setAboutArrayList(modelAbouts);
                }
                modelChatParent.setModelAdvise(modelAdvise);
            } else if (modelChatParent.getType() == 20) {


                // Type 20 carries only a specialist list, stored the same way as type 2's.
                String json = HelperRemoveDust.implementThingsOptions(cursor.getString(cursor.getColumnIndex("specialist")));
                if (json != null && !json.equals("null")) {
                    JSONArray jsonArray1 = new JSONArray(json);
                    ArrayList<String> modelSpecialists = new ArrayList<>();
                    for (int x = 0; x < jsonArray1.length(); x++) {
                        modelSpecialists.add(jsonArray1.getString(x));
                    }
                    modelChatParent.setModelSpecialistList(modelSpecialists);
                }
            }
        }
    }

    /**
     * Searches chat rows with sttus 1 whose text, or any of whose image-response descriptions,
     * contains searchItem, newest msgid first. The LEFT JOIN keeps messages that have no
     * responses. DISTINCT folds the identical rows a message gets from several matching responses,
     * since only t1 columns are selected. searchItem must be non-empty, because its first
     * character is taken before the database is opened. Errors end the loop without logging and
     * keep the rows added so far.
     */
    public void selectAllRowsSearch(ArrayList<ModelChatParent> modelChatParents, String searchItem) {
        // For example "fever" becomes "Fever"; the highlighting helper gets both forms.
        searchText = searchItem.substring(0, 1).toUpperCase() + searchItem.substring(1);
        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        ModelChatParent modelChatParent;

        database.beginTransactionNonExclusive();
        // search text is bound as an argument, not concatenated into the SQL
        String pattern = "%" + searchItem + "%";
        Cursor cursor = database.rawQuery("SELECT DISTINCT t1.uniqeid,t1.pid,t1.msgid,t1.msg,t1.tye,t1.sender,t1.lasttime,t1.options,t1.title,t1.ul,t1.imageUniqueId,t1.sttus,t1.specialist " +
                "FROM ZINITCMonsterC t1  LEFT JOIN ZINITCMonsterImageResponse t3 ON t3.msgid = t1.msgid " +
                "WHERE (LOWER(t1.msg) LIKE ? OR LOWER(t3.descrp) LIKE ?) " +
                "ORDER BY t1.msgid DESC", new String[]{pattern, pattern});

        if (cursor != null) {

            try {
                if (cursor.moveToFirst()) {
                    do {
                        modelChatParent = new ModelChatParent();
                        // A user message from insertIntoChildByUser starts with sttus 0, so it
                        // shows up here only after a later update sets its sttus to 1.
                        if (cursor.getString(cursor.getColumnIndex("msg")) != null && cursor.getString(cursor.getColumnIndex("lasttime")) != null && cursor.getInt(cursor.getColumnIndex("sttus")) == 1) {
                            // The column list lacks feedbak and diseaseList, which readChatRow
                            // reads, so the row is filled here instead; type 2 and type 9 rows get
                            // no extra data on this path.
                            modelChatParent.setDatabaseId(cursor.getLong(cursor.getColumnIndex("uniqeid")));
                            modelChatParent.setParentId(cursor.getLong(cursor.getColumnIndex("pid")));
                            modelChatParent.setMessageId(cursor.getLong(cursor.getColumnIndex("msgid")));
                            modelChatParent.setMessage(HelperRemoveDust.implementThingsForSearch(
                                    searchItem,
                                    searchText,
                                    cursor.getString(cursor.getColumnIndex("msg"))));
                            modelChatParent.setType(cursor.getInt(cursor.getColumnIndex("tye")));
                            modelChatParent.setUserType(cursor.getInt(cursor.getColumnIndex("sender")));
                            modelChatParent.setTimeStamp(cursor.getString(cursor.getColumnIndex("lasttime")));
                            modelChatParent.setOptions(HelperRemoveDust.implementThingsOptions(cursor.getString(cursor.getColumnIndex("options"))));
                            modelChatParent.setUrl(cursor.getString(cursor.getColumnIndex("ul")));
                            // Set directly to 1, since the filter above admits no other sttus.
                            modelChatParent.setStatus(1);

                            if(modelChatParent.getType() == 10){
                                ModelImageUploadResponse modelImageUploadResponse = new ModelImageUploadResponse();
                                modelImageUploadResponse.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                                loadImageResponses(database, modelImageUploadResponse, modelChatParent,searchItem);
                                modelChatParent.setModelImageUploadResponse(modelImageUploadResponse);

                            } else if(modelChatParent.getType() == 8){
                                loadUrl(database,modelChatParent, searchItem);

                            } else if (modelChatParent.getType() == 19){
                                // The JSON parsed here is the message after
                                // implementThingsForSearch has processed it.
                                JSONObject jsonObject = new JSONObject(modelChatParent.getMessage());
                                ModelAdvise modelAdvise = new ModelAdvise();
                                if (hasNonNullKey(jsonObject,"firstMessage")) {
                                    modelAdvise.setTitle(HelperRemoveDust.implementThingsOptions(jsonObject.getString("firstMessage")));
                                }

                                if (hasNonNullKey(jsonObject,"specialistMessage")) {
                                    modelAdvise.setSpecialistMessage(HelperRemoveDust.implementThingsOptions(jsonObject.getString("specialistMessage")));
                                }

                                if (hasNonNullKey(jsonObject,"lastMessage")) {
                                    modelAdvise.setLastMessage(HelperRemoveDust.implementThingsOptions(jsonObject.getString("lastMessage")));
                                }

                                if (hasNonNullKey(jsonObject,"message")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("message");
                                    ArrayList<ModelAbout> modelAbouts = new ArrayList<>();
                                    for (int x = 0; x < jsonArray.length(); x++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(x);
                                        ModelAbout tempModel = new ModelAbout();
                                        tempModel.setTitle(HelperRemoveDust.implementThingsOptions(jsonObject1.getString("question")));
                                        tempModel.setDesc(HelperRemoveDust.implementThingsOptions(jsonObject1.getString("answer")));
                                        modelAbouts.add(tempModel);
                                    }
                                    modelAdvise.setAboutArrayList(modelAbouts);
                                }
                                modelChatParent.setModelAdvise(modelAdvise);
                            } else if(modelChatParent.getType() == 20){
                                String json = HelperRemoveDust.implementThingsOptions(cursor.getString(cursor.getColumnIndex("specialist")));
                                if (json != null && !json.equals("null")) {
                                    JSONArray jsonArray1 = new JSONArray(json);
                                    ArrayList<String> modelSpecialists = new ArrayList<>();
                                    for (int x = 0; x < jsonArray1.length(); x++) {
                                        modelSpecialists.add(jsonArray1.getString(x));
                                    }
                                    modelChatParent.setModelSpecialistList(modelSpecialists);
                                }
                            }

                            modelChatParents.add(modelChatParent);
                        }

                    } while (cursor.moveToNext());

                }
            } catch (Exception ex) {

            } finally {
                UtilitySqlite.closeSqliteWithCursor(database, cursor);
            }

        }else {
            UtilitySqlite.closeSqliteWithCursor(database, cursor);
        }
    }

    /**
     * Lists the chat rows of one assessment pid, newest msgid first, optionally filtered by
     * searchItem in the same way as selectAllRowsSearch but with no sttus test. Rows with a null
     * msg or lasttime are skipped. Errors end the loop without logging and keep the rows added so
     * far.
     */
    public void selectDataForAssessment(long pid, ArrayList<ModelChatParent> modelChatParents, String searchItem) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        database.beginTransactionNonExclusive();
        Cursor cursor;
        String query;
        String[] queryArgs = null;
        if(!searchItem.equals("")) {
            // The capitalised copy for the highlighting, as selectAllRowsSearch keeps it.
            searchText = searchItem.substring(0, 1).toUpperCase() + searchItem.substring(1);
            // The term is lower-cased for the pattern and for highlighting: "Fever" gives
            // searchText "Fever", searchItem "fever" and the pattern %fever%.
            searchItem = searchItem.toLowerCase();
            // search text is bound as an argument, not concatenated into the SQL
            String pattern = "%" + searchItem + "%";
            // This column list includes feedbak and diseaseList, so readChatRow can read these
            // rows.
            query = "SELECT DISTINCT t1.uniqeid,t1.pid,t1.msgid,t1.msg,t1.tye,t1.sender,t1.lasttime,t1.ul,t1.title,t1.options," +
                    "t1.specialist,t1.diseaseList,t1.feedbak,t1.imageUniqueId,t1.sttus " +
                    "FROM ZINITCMonsterC t1  LEFT JOIN ZINITCMonsterImageResponse t3 ON t3.msgid = t1.msgid " +
                    "WHERE t1.pid = " + pid + " AND (LOWER(t1.msg) LIKE ? OR " +
                    "LOWER(t3.descrp) LIKE ?) " +
                    "ORDER BY t1.msgid DESC";
            queryArgs = new String[]{pattern, pattern};
        }else {
             query = "SELECT * FROM ZINITCMonsterC WHERE pid = " + pid + " ORDER BY msgid DESC";
        }
        // queryArgs stays null when no term is given, because that query has no placeholders.
        cursor = database.rawQuery(query, queryArgs);

        if (cursor != null) {

            try {
                if (cursor.moveToFirst()) {
                    do {
                        ModelChatParent modelChatParent = new ModelChatParent();
                        if (cursor.getString(cursor.getColumnIndex("msg")) != null && cursor.getString(cursor.getColumnIndex("lasttime")) != null) {
                            if (!searchItem.equals("")) {
                                modelChatParent.setMessage(HelperRemoveDust.implementThingsForSearch(
                                        searchItem,
                                        searchText,
                                        cursor.getString(cursor.getColumnIndex("msg"))));
                            } else {
                                modelChatParent.setMessage(HelperRemoveDust.implementThings(
                                        cursor.getString(cursor.getColumnIndex("msg"))));
                            }
                            modelChatParent.setTimeStamp(cursor.getString(cursor.getColumnIndex("lasttime")));
                            // searchItem is lower-cased here when a term was given and empty
                            // otherwise, which decides how the type-10 and type-8 loaders handle
                            // text.
                            readChatRow(database, cursor, modelChatParent, searchItem);
                            modelChatParents.add(modelChatParent);
                        }

                    } while (cursor.moveToNext());

                }
            } catch (Exception ex) {

            } finally {
                UtilitySqlite.closeSqliteWithCursor(database, cursor);
            }

        }else {
            UtilitySqlite.closeSqliteWithCursor(database, cursor);
        }
    }

    /**
     * Appends every assessment header, highest pid first. title and name come back as stored,
     * without the implementThings step that the chat readers apply. A row with a null title is
     * skipped; the two insert methods never store one, because String.valueOf turns null into
     * "null". Errors end the loop without logging.
     */
    public void selectDataFromAssessment( ArrayList<ModelAssessment> modelAssessments) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        database.beginTransactionNonExclusive();
        Cursor cursor = database.rawQuery("SELECT * FROM ZINITCMonsterAssessment "+
                "ORDER BY pid DESC", null);

        if (cursor != null) {

            try {
                if (cursor.moveToFirst()) {
                    do {
                        ModelAssessment modelAssessment = new ModelAssessment();
                        if (cursor.getString(cursor.getColumnIndex("title")) != null) {
                            modelAssessment.setAssessmentId(cursor.getLong(cursor.getColumnIndex("pid")));
                            modelAssessment.setStartTime(cursor.getString(cursor.getColumnIndex("starttime")));
                            modelAssessment.setEndTime(cursor.getString(cursor.getColumnIndex("lasttime")));
                            modelAssessment.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                            modelAssessment.setName(cursor.getString(cursor.getColumnIndex("name")));
                            modelAssessments.add(modelAssessment);
                        }

                    } while (cursor.moveToNext());

                }
            } catch (Exception ex) {

            } finally {
                UtilitySqlite.closeSqliteWithCursor(database, cursor);
            }

        }else {
            UtilitySqlite.closeSqliteWithCursor(database, cursor);
        }

    }

    /**
     * Sets lasttime on every chat row to the same text. After this, getUniqueIdByTimeStamp with
     * that text matches all of them, and its descending order picks the newest row.
     */
    public void updateAllWithToday(String timestamp) {
        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            database.execSQL("UPDATE ZINITCMonsterC SET lasttime = ?", new Object[]{String.valueOf(timestamp)});
        } catch (Exception ex) {

        } finally {
            UtilitySqlite.closeSqlite(database);
        }
    }

    /**
     * Writes status into assStts on every chat row of the assessment; both numbers go into the SQL
     * as literals. Errors are dropped.
     */
    public void updateChildForAssessment(long parent, int status) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();

            database.execSQL("UPDATE ZINITCMonsterC SET assStts = " + status + " WHERE pid = " + parent);

        } catch (Exception ex) {

        } finally {
            UtilitySqlite.closeSqlite(database);
        }

    }

    /**
     * Fills in a link preview on the URL row of messageId. The model is changed first: its title
     * becomes the cleaned title URL and its description the cleaned description. The title column
     * falls back to the raw title URL when cleaning gives null. ttlul and img are stored as given,
     * and String.valueOf stores any null among the four values as "null".
     */
    public void updateChildUrl(long messageId, ModelUrl modelUrl) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {

            modelUrl.setTitle(HelperRemoveDust.handleToSaveIntoDB(modelUrl.getTitleUrl()));
            modelUrl.setDesc(HelperRemoveDust.handleToSaveIntoDB(modelUrl.getDesc()));


            database.beginTransactionNonExclusive();
            database.execSQL("UPDATE ZINITCMonsterURL SET title = ?," +
                    "ttlul = ?," +
                    "descrp = ?," +
                    "img = ? WHERE " +
                    "msgid = " + messageId,
                    new Object[]{
                            String.valueOf((modelUrl.getTitle() == null) ? modelUrl.getTitleUrl() : modelUrl.getTitle()),
                            String.valueOf(modelUrl.getTitleUrl()),
                            String.valueOf(modelUrl.getDesc()),
                            String.valueOf(modelUrl.getImage())});

        } catch (Exception ex) {
            L.log(ex.getMessage());
        } finally {
            UtilitySqlite.closeSqlite(database);
        }

    }

    /**
     * Writes the model's feedback value into feedbak on the row whose uniqeid is the model's
     * database id, which goes into the SQL as a quoted literal. Errors are dropped.
     */
    public void updateFemaleFeedbackStatus(ModelChatParent modelChatParent, int status) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {

            database.beginTransactionNonExclusive();
            database.execSQL("UPDATE ZINITCMonsterC SET feedbak = " + modelChatParent.getFeedback() + " WHERE uniqeid = '" +
                    modelChatParent.getDatabaseId() + "'");

        } catch (Exception ex) {

        } finally {
            UtilitySqlite.closeSqlite(database);
        }

    }

    /**
     * Updates an image message: the chat row's sttus is set by its uniqeid, and the image row's
     * img and progress by the image's own id. These are the two ids insertImageIntoChildByUser
     * returned and set on the model. A message without a ModelImage throws after the first update
     * has run, and the error is logged.
     */
    public void updateRowImage(ModelChatParent modelChatParent) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {

            database.beginTransactionNonExclusive();
            database.execSQL("UPDATE ZINITCMonsterC SET sttus = " +modelChatParent.getStatus() + " WHERE uniqeid = " +
                    modelChatParent.getDatabaseId());
            database.execSQL("UPDATE ZINITCMonsterCImage SET img = ?, " +
                    "pro = " +modelChatParent.getModelImage().getProgressStatus()+" "+
                    "WHERE uniqeid = " +
                    modelChatParent.getModelImage().getDatabaseId(),
                    new Object[]{String.valueOf(modelChatParent.getModelImage().getImage())});

        } catch (Exception ex) {
            L.log(ex.getMessage());
        } finally {
            UtilitySqlite.closeSqlite(database);
        }

    }

    /**
     * Marks a user message: sets its server msgid, a new lasttime and the given status on the row
     * found by its local uniqeid. insertIntoChildByUser writes no msgid, so this is where the row
     * gets one, which places it in the msgid order the reads use. Errors are dropped.
     */
    public void updateUserMessageStatus(ModelChatParent modelChatParent, int status) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {

            database.beginTransactionNonExclusive();
            database.execSQL("UPDATE ZINITCMonsterC SET msgid = " + modelChatParent.getMessageId() + ", lasttime = ?, sttus = " + status + " WHERE uniqeid = " +
                    modelChatParent.getDatabaseId(),
                    new Object[]{String.valueOf(modelChatParent.getTimeStamp())});

        } catch (Exception ex) {

        } finally {
            UtilitySqlite.closeSqlite(database);
        }

    }

    /**
     * Files the user's message under the assessment that the server's reply to it belongs to.
     */
    public void updateUserMessageParent(ModelChatParent modelChatParent) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {

            database.beginTransactionNonExclusive();
            // Both values are bound, and a failure is logged.
            database.execSQL("UPDATE ZINITCMonsterC SET pid = ? WHERE uniqeid = ?",
                    new Object[]{modelChatParent.getParentId(), modelChatParent.getDatabaseId()});

        } catch (Exception ex) {
            L.log(ex.getMessage());
        } finally {
            UtilitySqlite.closeSqlite(database);
        }

    }

    /**
     * Replaces msg on every row with this msgid. The text is bound as passed in, without the
     * handleToSaveIntoDB step that the insert paths apply.
     */
    public void updateZiniMessage(int messageId, String message) {

        SQLiteDatabase database = databaseHandler.getWritableDatabase();
        try {

            database.beginTransactionNonExclusive();
            database.execSQL("UPDATE ZINITCMonsterC SET msg = ? WHERE msgid = " +
                    messageId, new Object[]{String.valueOf(message)});

        } catch (Exception ex) {
            L.log("error "+ex.getMessage());
        } finally {
            UtilitySqlite.closeSqlite(database);
        }
    }

}
