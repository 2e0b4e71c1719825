package com.evrovan.androidtool.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.androidtool.MobileTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Booked games (SQLite), by game id. Status 1 booked, 3 released and queued for download; 0 for
 * ids not in the table.
 */
public class GameBookDao extends SQLiteOpenHelper {

    private static final String TABLE = "game_book";
    private static final String COL_ID = "game_id";
    private static final String COL_STATUS = "status";
    private static final String COL_TIME = "book_time";

    private static GameBookDao sInstance;

    private GameBookDao(Context context) {
        super(context, "game_book.db", null, 1);
    }

    public static synchronized GameBookDao getInstance() {
        if (sInstance == null) {
            sInstance = new GameBookDao(MobileTools.getInstance());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " TEXT PRIMARY KEY, " + COL_STATUS + " INTEGER, "
                + COL_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int getStatus(String gameId) {
        if (gameId == null) {
            return 0;
        }
        Cursor c = getReadableDatabase().query(TABLE, new String[]{COL_STATUS}, COL_ID + "=?",
                new String[]{gameId}, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public void add(String gameId, int status) {
        if (gameId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COL_ID, gameId);
        values.put(COL_STATUS, status);
        values.put(COL_TIME, System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(String gameId) {
        if (gameId == null) {
            return;
        }
        getWritableDatabase().delete(TABLE, COL_ID + "=?", new String[]{gameId});
    }

    public void updateStatus(String gameId, int status) {
        if (gameId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, status);
        getWritableDatabase().update(TABLE, values, COL_ID + "=?", new String[]{gameId});
    }

    /**
     * Ids of games that are booked and not yet released, oldest booking first.
     */
    public List<String> getBookIds() {
        List<String> ids = new ArrayList<String>();
        Cursor c = getReadableDatabase().query(TABLE, new String[]{COL_ID}, COL_STATUS + "=?",
                new String[]{"1"}, null, null, COL_TIME + " ASC");
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }
}
