/*
 * Stores and reads attachment rows of the ZINIrecordattachments table, turning each row into a
 * ModelAttachment and each model back into a row. Each data method opens a writable database
 * through its own DatabaseHandler, begins a non-exclusive transaction, runs one statement, and
 * then passes the database and any cursor to UtilitySqlite for closing. insertData returns the
 * generated uniqeid through findUniqueId. updateProgress, updateRow, updateStopProgress and
 * deleteRow all pick their row by that uniqeid. Read methods add to a list the caller supplies
 * rather than returning a new one, and errors inside the try blocks are caught and not rethrown.
 */
package ai.alleno.database;

import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilitySqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBRecordAttachment
{
	private final DatabaseHandler databaseHandler;

	/**
	 * Initialize DB instance
	 */
	public DBRecordAttachment(Context context)
	{
		// Each instance creates its own helper, so the database name, version and schema all come
		// from DatabaseHandler.
		this.databaseHandler = new DatabaseHandler(context);
	}

	/**
	 * Looks up a row's generated key by record id (pid) and download path (dowPath), returning -1
	 * when no row matches. If several rows share both values, it returns the key of the first row
	 * the cursor yields. It runs on the caller's open database, so it sees a row inserted earlier
	 * in the same transaction.
	 */
	private long findUniqueId(SQLiteDatabase sql, ModelAttachment attachmentData)
	{
		long uniqueId = -1;

		Cursor cursor = sql.rawQuery("SELECT uniqeid FROM ZINIrecordattachments WHERE pid = ? AND dowPath = ?", new String[]{String.valueOf(attachmentData.getRecordId()), String.valueOf(attachmentData.getDownloadName())});

		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				uniqueId = cursor.getInt(cursor.getColumnIndex("uniqeid"));

				// The cursor is closed on both branches, so it is released whether or not a row
				// was found.
				cursor.close();
			}
			else
				cursor.close();
		}

		return uniqueId;
	}

	/**
	 * Delete attachment list
	 */
	public void deleteAll()
	{
		SQLiteDatabase sql = databaseHandler.getWritableDatabase();

		try
		{
			sql.beginTransactionNonExclusive();

			// Removes the attachment rows of every record. Because the key is AUTOINCREMENT, later
			// inserts do not reuse the removed uniqeid values.
			sql.execSQL("DELETE FROM ZINIrecordattachments");
		}
		catch (Exception e)
		{
		}
		finally
		{
			UtilitySqlite.closeSqlite(sql);
		}
	}

	/**
	 * Delete by row
	 */
	public void deleteRow(long fileUId)
	{
		SQLiteDatabase sql = databaseHandler.getWritableDatabase();

		try
		{
			sql.beginTransactionNonExclusive();

			// fileUId is matched against uniqeid, and a value with no matching row deletes
			// nothing.
			sql.execSQL("DELETE FROM ZINIrecordattachments WHERE uniqeid = " + fileUId);
		}
		catch (Exception e)
		{
		}
		finally
		{
			UtilitySqlite.closeSqlite(sql);
		}
	}

	/**
	 * Get all list
	 */
	public void getData(ArrayList<ModelAttachment> modelAttachmentList)
	{
		SQLiteDatabase sql = databaseHandler.getWritableDatabase();

		Cursor cursor;

		sql.beginTransactionNonExclusive();

		cursor = sql.rawQuery("SELECT * FROM ZINIrecordattachments", null);

		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					do
					{
						// Columns are read by name, so this call must follow the constructor's
						// argument order, not the table's column order. This overload does not
						// pass pos or pPos.
						ModelAttachment modelAttachment = new ModelAttachment(cursor.getLong(cursor.getColumnIndex("primryid")), cursor.getLong(cursor.getColumnIndex("pid")), cursor.getLong(cursor.getColumnIndex("uniqeid")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("fName")), cursor.getString(cursor.getColumnIndex("dowPath")), cursor.getInt(cursor.getColumnIndex("tye")), cursor.getString(cursor.getColumnIndex("recType")), cursor.getString(cursor.getColumnIndex("det")), cursor.getInt(cursor.getColumnIndex("sttus")), cursor.getInt(cursor.getColumnIndex("isDow")) == 1, cursor.getInt(cursor.getColumnIndex("pro")), cursor.getString(cursor.getColumnIndex("recDate")), cursor.getInt(cursor.getColumnIndex("tryCunt")));

						// Every row loaded here is flagged as not pending upload, unlike the
						// per-record getData, which flags rows that are not yet downloaded.
						modelAttachment.setNotUploaded(false);

						modelAttachmentList.add(modelAttachment);
					}
					while (cursor.moveToNext());
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				UtilitySqlite.closeSqliteWithCursor(sql, cursor);
			}
		}
		else
			UtilitySqlite.closeSqliteWithCursor(sql, cursor);
	}

	/**
	 * Get list of rows with progress 1
	 */
	public void getDataNotUploaded(ArrayList<ModelAttachment> modelAttachmentList)
	{
		SQLiteDatabase sql = databaseHandler.getWritableDatabase();

		Cursor cursor;

		sql.beginTransactionNonExclusive();

		// Only rows whose progress value pro equals 1 are returned. updateStopProgress sets pro to
		// 3, which drops a row from this result.
		cursor = sql.rawQuery("SELECT * FROM ZINIrecordattachments WHERE pro = 1", null);

		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					do
					{
						// This constructor overload also takes pos and pPos, so callers get back
						// the positions last written by updateProgress.
						ModelAttachment modelAttachment = new ModelAttachment(cursor.getLong(cursor.getColumnIndex("primryid")), cursor.getLong(cursor.getColumnIndex("pid")), cursor.getLong(cursor.getColumnIndex("uniqeid")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("fName")), cursor.getString(cursor.getColumnIndex("dowPath")), cursor.getInt(cursor.getColumnIndex("tye")), cursor.getString(cursor.getColumnIndex("recType")), cursor.getString(cursor.getColumnIndex("det")), cursor.getInt(cursor.getColumnIndex("sttus")), cursor.getInt(cursor.getColumnIndex("isDow")) == 1, cursor.getInt(cursor.getColumnIndex("pro")), cursor.getString(cursor.getColumnIndex("recDate")), cursor.getInt(cursor.getColumnIndex("pos")), cursor.getInt(cursor.getColumnIndex("pPos")), cursor.getInt(cursor.getColumnIndex("tryCunt")));

						modelAttachmentList.add(modelAttachment);
					}
					while (cursor.moveToNext());
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				UtilitySqlite.closeSqliteWithCursor(sql, cursor);
			}
		}
		else
			UtilitySqlite.closeSqliteWithCursor(sql, cursor);
	}

	/**
	 * File Count
	 */
	public int getFileCount(long recordId, int totalCount)
	{
		SQLiteDatabase sql = databaseHandler.getWritableDatabase();

		Cursor cursor;

		sql.beginTransactionNonExclusive();

		cursor = sql.rawQuery("SELECT * FROM ZINIrecordattachments WHERE pid = " + recordId, null);

		if (cursor != null)
		{
			try
			{
				// Adds this record's row count to totalCount and returns the sum. For example,
				// totalCount 2 with 3 matching rows returns 5. With no rows, or on an error,
				// totalCount comes back unchanged.
				if (cursor.moveToFirst())
					totalCount += cursor.getCount();
			}
			catch (Exception e)
			{
			}
			finally
			{
				UtilitySqlite.closeSqliteWithCursor(sql, cursor);
			}
		}
		else
			UtilitySqlite.closeSqliteWithCursor(sql, cursor);

		return totalCount;
	}

	/**
	 * Insert row
	 */
	public long insertData(ModelAttachment modelAttachment)
	{
		SQLiteDatabase sql = databaseHandler.getWritableDatabase();

		long uNum;

		try
		{
			sql.beginTransactionNonExclusive();

			// uniqeid is not supplied, so the insert gets a new autoincrement key. Apostrophes and
			// commas are removed from recType before storing. pPos and tryCunt are not set here and
			// start as NULL.
			sql.execSQL("INSERT OR REPLACE INTO ZINIrecordattachments (pid,primryid,name,fName,dowPath,det,isDow,pro,tye,recType,recDate,pos,sttus) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{modelAttachment.getRecordId(), modelAttachment.getId(), modelAttachment.getDisplayName(), modelAttachment.getFileName(), modelAttachment.getDownloadName(), String.valueOf(modelAttachment.getDetails()), (modelAttachment.isDownloaded() ? 1 : 0), modelAttachment.getProgress(), modelAttachment.getType(), modelAttachment.getRecordType().replaceAll("'", "").replaceAll(",", ""), String.valueOf(modelAttachment.getTimeStamp()), modelAttachment.getPosition(), modelAttachment.getStatus()});

			// The key is found by pid and dowPath rather than by the insert's own row id, so this
			// relies on those two values identifying the new row.
			uNum = findUniqueId(sql, modelAttachment);
		}
		catch (Exception e)
		{
			// A failure returns -1, the same value findUniqueId gives when no row matches.
			uNum = -1;
		}
		finally
		{
			UtilitySqlite.closeSqlite(sql);
		}

		return uNum;
	}

	/**
	 * Check whether the table has no rows
	 */
	public boolean isEmpty()
	{
		SQLiteDatabase sql = databaseHandler.getWritableDatabase();

		boolean isEmpty = false;

		try
		{
			sql.beginTransactionNonExclusive();

			// queryNumEntries counts the rows in the table, so the result is true only when that
			// count is 0.
			isEmpty = DatabaseUtils.queryNumEntries(sql, "ZINIrecordattachments") == 0;
		}
		catch (Exception e)
		{
			// A failure reports false, so false means either that rows exist or that the count
			// could not be made.
			isEmpty = false;
		}
		finally
		{
			UtilitySqlite.closeSqlite(sql);
		}

		return isEmpty;
	}

	/**
	 * Update progress
	 */
	public void updateProgress(long dbUid, int progress, int position, int progressPos)
	{
		SQLiteDatabase sql = databaseHandler.getWritableDatabase();

		try
		{
			sql.beginTransactionNonExclusive();

			// All four values are numbers joined into the statement. pPos is written only here,
			// because insertData leaves it unset. Failures are logged through L.
			sql.execSQL("UPDATE ZINIrecordattachments SET pro = " + progress + ", pos = " + position + ", pPos = " + progressPos + " WHERE uniqeid = " + dbUid);
		}
		catch (Exception e)
		{
			L.log(e.getMessage());
		}
		finally
		{
			UtilitySqlite.closeSqlite(sql);
		}
	}

	/**
	 * Update row
	 */
	public void updateRow(ModelAttachment attachmentData)
	{
		SQLiteDatabase sql = databaseHandler.getWritableDatabase();

		try
		{
			sql.beginTransactionNonExclusive();

			// The stored retry count is the model's count plus one. For example, getTryCount 2
			// writes tryCunt 3. The row is chosen by matching the model's getDatabaseId value
			// against uniqeid.
			sql.execSQL("UPDATE ZINIrecordattachments SET isDow = " + (attachmentData.isDownloaded() ? 1 : 0) + ", pro = " + attachmentData.getProgress() + ", sttus = " + attachmentData.getStatus() + ", tryCunt = " + (attachmentData.getTryCount() + 1) + " WHERE uniqeid = " + attachmentData.getDatabaseId() + "");
		}
		catch (Exception e)
		{
		}
		finally
		{
			UtilitySqlite.closeSqlite(sql);
		}
	}

	/**
	 * Update stop progress
	 */
	public void updateStopProgress(long dbUid)
	{
		SQLiteDatabase sql = databaseHandler.getWritableDatabase();

		try
		{
			sql.beginTransactionNonExclusive();

			// Only the progress state changes, to 3, while isDow, sttus and tryCunt keep their
			// stored values.
			sql.execSQL("UPDATE ZINIrecordattachments SET pro = 3 WHERE uniqeid = " + dbUid);
		}
		catch (Exception e)
		{
		}
		finally
		{
			UtilitySqlite.closeSqlite(sql);
		}
	}

	/**
	 * Get list for a record
	 */
	public void getData(ArrayList<ModelAttachment> modelAttachmentList, long recordId)
	{
		SQLiteDatabase sql = databaseHandler.getWritableDatabase();

		Cursor cursor;

		sql.beginTransactionNonExclusive();

		// recordId is a long joined into the query and selects the attachments of one record.
		cursor = sql.rawQuery("SELECT * FROM ZINIrecordattachments WHERE pid = " + recordId, null);

		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					do
					{
						ModelAttachment modelAttachment = new ModelAttachment(cursor.getLong(cursor.getColumnIndex("primryid")), cursor.getLong(cursor.getColumnIndex("pid")), cursor.getLong(cursor.getColumnIndex("uniqeid")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("fName")), cursor.getString(cursor.getColumnIndex("dowPath")), cursor.getInt(cursor.getColumnIndex("tye")), cursor.getString(cursor.getColumnIndex("recType")), cursor.getString(cursor.getColumnIndex("det")), cursor.getInt(cursor.getColumnIndex("sttus")), cursor.getInt(cursor.getColumnIndex("isDow")) == 1, cursor.getInt(cursor.getColumnIndex("pro")), cursor.getString(cursor.getColumnIndex("recDate")), cursor.getInt(cursor.getColumnIndex("tryCunt")));

						// Attachments not yet downloaded are flagged as not uploaded, and
						// downloaded ones keep the model's default flag.
						if(!modelAttachment.isDownloaded())
							modelAttachment.setNotUploaded(true);

						modelAttachmentList.add(modelAttachment);
					}
					while (cursor.moveToNext());
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				UtilitySqlite.closeSqliteWithCursor(sql, cursor);
			}
		}
		else
			UtilitySqlite.closeSqliteWithCursor(sql, cursor);
	}
}
