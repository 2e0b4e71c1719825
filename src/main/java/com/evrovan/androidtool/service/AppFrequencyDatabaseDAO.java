package com.evrovan.androidtool.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Start times of installed apps, one row per start (SQLite). */
public class AppFrequencyDatabaseDAO extends SQLiteOpenHelper {

    private static final String TABLE = "app_frequency";
    private static final String COL_PNAME = "pname";
    private static final String COL_OPEN_TIME = "open_time";

    private static AppFrequencyDatabaseDAO sInstance;

    /** One app and the times it was started, oldest first. */
    public static class AppFrequencyData {
        public String packageName;
        public List<Long> openTime = new ArrayList<Long>();
    }

    private AppFrequencyDatabaseDAO(Context context) {
        super(context, "app_frequency.db", null, 1);
    }

    public static synchronized AppFrequencyDatabaseDAO getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppFrequencyDatabaseDAO(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_PNAME + " TEXT NOT NULL, " + COL_OPEN_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * All recorded starts grouped by package name; empty when nothing is recorded or the database
     * cannot be read.
     */
    public HashMap<String, AppFrequencyData> queryAppStartTimesMap() {
        HashMap<String, AppFrequencyData> map = new HashMap<String, AppFrequencyData>();
        Cursor c = null;
        try {
            c = getReadableDatabase().query(TABLE, new String[]{COL_PNAME, COL_OPEN_TIME}, null, null,
                    null, null, COL_OPEN_TIME + " ASC");
            while (c.moveToNext()) {
                String pkg = c.getString(0);
                AppFrequencyData data = map.get(pkg);
                if (data == null) {
                    data = new AppFrequencyData();
                    data.packageName = pkg;
                    map.put(pkg, data);
                }
                data.openTime.add(c.getLong(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return map;
    }
}
