/*
 * Opens the app's SQLite database through SQLiteOpenHelper and defines its schema. On first open,
 * onCreate builds all ten tables, including ZINIrecordattachments, which DBRecordAttachment uses.
 * When a stored database has a version below 7, SQLiteOpenHelper calls onUpgrade instead of
 * onCreate. onCreate already includes the specialist column that onUpgrade adds to older
 * databases.
 */
package ai.alleno.database;

import ai.alleno.utils.utility.L;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper
{
	/**
	 * Database name and version
	 */
	public DatabaseHandler(Context context)
	{
		// Sets the database file name and schema version 7, with no cursor factory. Raising the
		// version number makes SQLiteOpenHelper call onUpgrade on existing databases.
		super(context, "TECHCRUZERS_ZINI", null, 7);
	}

	@Override
	public void onCreate(SQLiteDatabase sql)
	{
		// All the statements share one try block, so an error stops every later table from being
		// created. The error is logged rather than rethrown.
		try
		{
			/**
			 * Create chat message table
			 */
			sql.execSQL("CREATE TABLE ZINITCMonsterC( uniqeid INTEGER PRIMARY KEY AUTOINCREMENT,pid INTEGER,msgid INTEGER UNIQUE,msg TEXT,diseaseList TEXT,specialist TEXT,ul TEXT,title TEXT,options TEXT,tye INTEGER,sender INTEGER,feedbak INTEGER,assStts INTEGER,lasttime TEXT,imageUniqueId INTEGER,sttus INTEGER)");

			/**
			 * Create chat image table
			 */
			sql.execSQL("CREATE TABLE ZINITCMonsterCImage( uniqeid INTEGER PRIMARY KEY AUTOINCREMENT,img TEXT,fName TEXT,det INTEGER,pro INTEGER)");

			/**
			 * Create assessment table
			 */
			sql.execSQL("CREATE TABLE ZINITCMonsterAssessment( pid INTEGER UNIQUE,title TEXT,name TEXT,lasttime TEXT,starttime TEXT)");

			/**
			 * Create image response table
			 */
			sql.execSQL("CREATE TABLE ZINITCMonsterImageResponse( pid INTEGER,msgid INTEGER,ul TEXT,title TEXT,descrp TEXT)");

			/**
			 * Create country list
			 */
			sql.execSQL("CREATE TABLE ZINI_COUNTRY( cc INTEGER,name TEXT,iso TEXT,pp TEXT)");

			/**
			 * Create search list
			 */
			sql.execSQL("CREATE TABLE ZINI_R_SEARCH( placeid TEXT UNIQUE,prim TEXT,secndry TEXT,tye INTEGER,lat REAL,lng REAL,name TEXT,ul TEXT,nuber TEXT,adress TEXT)");

			/**
			 * Create indexing table
			 */
			sql.execSQL("CREATE TABLE ZINIindexing( primryid INTEGER,title TEXT,descrp TEXT,ul TEXT,keywrd TEXT,isPersonal INTEGER,name TEXT,img TEXT,msg TEXT,lasttime TEXT,tye INTEGER)");

			/**
			 * Create record attachment table
			 */
			sql.execSQL("CREATE TABLE ZINIrecordattachments( uniqeid INTEGER PRIMARY KEY AUTOINCREMENT,pid INTEGER,primryid INTEGER,name TEXT,fName TEXT,dowPath TEXT,det TEXT,isDow INTEGER,pro INTEGER,recType TEXT,tye INTEGER,recDate TEXT,pos INTEGER,pPos INTEGER,sttus INTEGER,tryCunt INTEGER)");

			/**
			 * Create record download table
			 */
			sql.execSQL("CREATE TABLE ZINIrecorddownload( uniqeid INTEGER PRIMARY KEY AUTOINCREMENT,pid INTEGER,primryid INTEGER,name TEXT,fName TEXT,dowPath TEXT,tye INTEGER,pos INTEGER,medtype INTEGER)");

			/**
			 * Create chat url table
			 */
			sql.execSQL("CREATE TABLE ZINITCMonsterURL( uniqeid INTEGER PRIMARY KEY AUTOINCREMENT,pid INTEGER,msgid INTEGER,title TEXT,ttlul TEXT,descrp TEXT,ul TEXT,img TEXT)");
		}
		catch (Exception e)
		{
			/**
			 * Log data
			 */
			L.log(e.getMessage());
		}
	}

	/**
	 * Only newVersion is checked, so any upgrade to version 7 runs the ALTER whatever oldVersion
	 * is, and an upgrade to any other version skips it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sql, int oldVersion, int newVersion)
	{
		/**
		 * Add specialist column to chat message table
		 */
		if (newVersion == 7)
			sql.execSQL("ALTER TABLE 'ZINITCMonsterC' ADD COLUMN 'specialist' TEXT");
	}
}
