package com.evrovan.androidtool.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.androidtool.db.dao.InstallAppSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Installs recorded per package with the installer and time (SQLite).
 */
public class InstallAppSourceDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "install_source";
    private static final String COL_PNAME = "pname";
    private static final String COL_SOURCE = "source";
    private static final String COL_TIME = "install_time";

    private static InstallAppSourceDatabase sInstance;

    private InstallAppSourceDatabase(Context context) {
        super(context, "install_source.db", null, 1);
    }

    public static synchronized InstallAppSourceDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstallAppSourceDatabase(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_PNAME + " TEXT PRIMARY KEY, " + COL_SOURCE + " TEXT, "
                + COL_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Packages installed at or after the given time (milliseconds).
     */
    public List<InstallAppSource> queryInstallSourcesSince(long since) {
        List<InstallAppSource> list = new ArrayList<InstallAppSource>();
        Cursor c = getReadableDatabase().query(TABLE, null, COL_TIME + ">=?", new String[]{String.valueOf(since)},
                null, null, COL_TIME + " DESC");
        try {
            while (c.moveToNext()) {
                InstallAppSource source = new InstallAppSource();
                source.setPname(c.getString(c.getColumnIndexOrThrow(COL_PNAME)));
                list.add(source);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
