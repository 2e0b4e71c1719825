package com.evrovan.androidtool.appfile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Files on storage recorded per app, so what an app leaves behind can be offered for cleaning
 * after it is removed.
 */
public class AppFileDao extends SQLiteOpenHelper {

    private static final String TABLE = "app_files";
    private static final String COL_ID = "_id";
    private static final String COL_PACKAGE = "package_name";
    private static final String COL_APP_NAME = "app_name";
    private static final String COL_PACKAGE_PATH = "package_path";
    private static final String COL_FILE_PATH = "file_path";

    private static AppFileDao sInstance;

    private AppFileDao(Context context) {
        super(context, "app_files.db", null, 1);
    }

    public static synchronized AppFileDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppFileDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_PACKAGE + " TEXT, " + COL_APP_NAME + " TEXT, " + COL_PACKAGE_PATH + " TEXT, "
                + COL_FILE_PATH + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<AppFileInfo> queryByPackage(String packageName) {
        List<AppFileInfo> list = new ArrayList<AppFileInfo>();
        if (packageName == null) {
            return list;
        }
        Cursor c = getReadableDatabase().query(TABLE, null, COL_PACKAGE + "=?", new String[]{packageName},
                null, null, COL_ID + " ASC");
        try {
            while (c.moveToNext()) {
                AppFileInfo info = new AppFileInfo();
                info.packageName = c.getString(c.getColumnIndexOrThrow(COL_PACKAGE));
                info.appName = c.getString(c.getColumnIndexOrThrow(COL_APP_NAME));
                info.packagePath = c.getString(c.getColumnIndexOrThrow(COL_PACKAGE_PATH));
                info.filePath = c.getString(c.getColumnIndexOrThrow(COL_FILE_PATH));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void insert(String packageName, String appName, String packagePath, String filePath) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, packageName);
        values.put(COL_APP_NAME, appName);
        values.put(COL_PACKAGE_PATH, packagePath);
        values.put(COL_FILE_PATH, filePath);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void deleteByPackage(String packageName) {
        if (packageName == null) {
            return;
        }
        getWritableDatabase().delete(TABLE, COL_PACKAGE + "=?", new String[]{packageName});
    }
}
