/*
 * A content provider that keeps per-package app settings and storage settings in a two-table
 * SQLite database. It picks the table by comparing the request URI with two URIs from
 * UnifiedSettingsMetadata. onCreate builds the helper, and insert, delete and query each open the
 * database through it, routing to APP_SETTINGS or STORAGE_SETTINGS. Inserts replace any existing
 * row with the same PACKAGE_NAME, and deletes and matched inserts notify observers of that URI,
 * which query registers on its cursors.
 */
package com.amazon.acos.providers.UnifiedSettingsProvider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.amazon.android.settings.UnifiedSettingsMetadata;

public class UnifiedSettingsProvider extends ContentProvider {
	private final static String TAG = "UnifiedSettingsProvider";
    private DatabaseHelper DBHelper;
    
	/**
	 * Opens "UnifiedSettingsStore.db" at schema version 3; its onCreate runs only when the
	 * database file does not exist yet, so the table definitions apply to fresh databases only.
	 */
	class DatabaseHelper extends SQLiteOpenHelper {		
		DatabaseHelper (Context context) {
			super (context, "UnifiedSettingsStore.db", 
					null, 3);
		}		
		@Override
	    public void onCreate (SQLiteDatabase db) {
			Log.d(TAG+".DatabaseHelper", "db helper on create is called");
	        // Both tables share _ID, APP_NAME, INTENT_NAME and PACKAGE_NAME; APP_SETTINGS adds
	        // DCP_NAME, while STORAGE_SETTINGS adds STORAGE_PATHS.
	        String createTbl = 
	        "CREATE TABLE " + "APP_SETTINGS" + " ( " +
	        "_ID" + "  INTEGER PRIMARY KEY AUTOINCREMENT," +
	        "APP_NAME" + " TEXT," +
            "INTENT_NAME" + " TEXT," +
            "PACKAGE_NAME" + " TEXT," +
            "DCP_NAME" + " TEXT" +
            ");";
	        Log.i(TAG + ".DatabaseHelper" , "Constructing table ::" + createTbl);
	        db.execSQL (createTbl);	        
	        createTbl = 
		        "CREATE TABLE " + "STORAGE_SETTINGS" + " ( " +
		        "_ID" + "  INTEGER PRIMARY KEY AUTOINCREMENT," +
		        "APP_NAME" + " TEXT," +
	            "INTENT_NAME" + " TEXT," +
	            "PACKAGE_NAME" + " TEXT," +
	            "STORAGE_PATHS" + " TEXT" +
	            ");";
		        
		        Log.i(TAG + ".DatabaseHelper" , "Constructing table ::" + createTbl);
		        db.execSQL (createTbl);	        
		}		
		@Override
	    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {} 
	}
	
	@Override
	public int delete (Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		int count = 0;
		// The URI must equal a metadata URI exactly, so a URI with an appended row id matches
		// neither branch and count stays 0.
		if (uri.equals(UnifiedSettingsMetadata.SETTINGS_CONTENT_URI)) {
			count = db.delete("APP_SETTINGS", selection, selectionArgs);
		}			
		else if (uri.equals(UnifiedSettingsMetadata.STORAGE_CONTENT_URI)) {
			count = db.delete("STORAGE_SETTINGS", selection, selectionArgs);
        }
		// Observers are notified on every call, even when neither table matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) { return null;}

	@Override
	public Uri insert (Uri uri, ContentValues values) {
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		Uri resultUri = null;
		long rowId = 0;
		// Each package keeps a single row per table: drop the old one before inserting
		if (uri.equals(UnifiedSettingsMetadata.SETTINGS_CONTENT_URI)) {
			db.delete("APP_SETTINGS", "PACKAGE_NAME" + "=?", new String [] { (String) values.get("PACKAGE_NAME") });
			rowId = db.insert ("APP_SETTINGS", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id yields a URI
			// such as the content URI with /7 appended; otherwise null is returned.
			if (rowId > 0)
				resultUri = ContentUris.withAppendedId (UnifiedSettingsMetadata.SETTINGS_CONTENT_URI, rowId);
		} else if (uri.equals(UnifiedSettingsMetadata.STORAGE_CONTENT_URI)) {
			db.delete("STORAGE_SETTINGS", "PACKAGE_NAME" + "=?", new String [] { (String) values.get("PACKAGE_NAME") });
			rowId = db.insert ("STORAGE_SETTINGS", null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			if (rowId > 0)
				resultUri = ContentUris.withAppendedId (UnifiedSettingsMetadata.STORAGE_CONTENT_URI, rowId);
		}
		return resultUri;
	}

	@Override
	public boolean onCreate() {
		Log.d(TAG,"on Creating");
		// Building the helper does not open the database; the file is created on the first
		// getWritableDatabase or getReadableDatabase call from insert, delete or query.
		DBHelper = new DatabaseHelper (getContext());
		return DBHelper != null;
	}

	@Override
	public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		SQLiteDatabase db = DBHelper.getReadableDatabase();	
		if (uri.equals(UnifiedSettingsMetadata.SETTINGS_CONTENT_URI)) {
			qb.setTables ("APP_SETTINGS");
		} else if (uri.equals(UnifiedSettingsMetadata.STORAGE_CONTENT_URI)) {
			qb.setTables ("STORAGE_SETTINGS");
		}
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Registering the request URI lets this cursor's observers react to the notifyChange calls
		// that insert and delete make on the same URI.
		c.setNotificationUri (getContext().getContentResolver(), uri);
		return c;
	}
	
	@Override
	public int update (Uri uri, ContentValues values, String selection,	String[] selectionArgs) {
		// No rows are ever changed here; callers always receive 0.
		return 0;
	}
}
