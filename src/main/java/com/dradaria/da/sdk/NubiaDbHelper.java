/*
 * Opens the local SQLite database at schema version 2, holding a game table of stored values with
 * a priority and an audit table of event counts keyed by account, day and timestamp; onCreate
 * builds both tables.
 */
package com.dradaria.da.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NubiaDbHelper extends SQLiteOpenHelper {
	public NubiaDbHelper(Context context) {
        super(context, "NubiaDa.db", null, 2);
    }

    @Override
	public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS game(_id INTEGER PRIMARY KEY AUTOINCREMENT, what char, value BLOB, priority INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS audit(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id char, day INTEGER, event_name TEXT, count INTEGER, timestamp INTEGER);");
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both CREATE statements use IF NOT EXISTS, so a version-1 database gains the audit table
        // while its game rows stay untouched.
        if (oldVersion < 2) {
			db.execSQL("CREATE TABLE IF NOT EXISTS audit(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id char, day INTEGER, event_name TEXT, count INTEGER, timestamp INTEGER);");
        }
    }
}
