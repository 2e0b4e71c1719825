package com.evrovan.androidtool.appmanage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The md5 of each installed app's apk, which the server needs to offer a diff instead of a full
 * download.
 */
public class PatchManageDao extends SQLiteOpenHelper {

    private static final String TABLE = "apk_md5";
    private static final String COL_PACKAGE = "package_name";
    private static final String COL_MD5 = "md5";

    /**
     * One package and the md5 of its installed apk.
     */
    public static class PatchEntity {
        public String packageName;
        public String md5;
    }

    public PatchManageDao(Context context) {
        super(context, "patch.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_PACKAGE + " TEXT PRIMARY KEY, " + COL_MD5 + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(String packageName, String md5) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, packageName);
        values.put(COL_MD5, md5);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String packageName) {
        getWritableDatabase().delete(TABLE, COL_PACKAGE + "=?", new String[]{packageName});
    }

    public PatchEntity query(String packageName) {
        Cursor c = getReadableDatabase().query(TABLE, null, COL_PACKAGE + "=?", new String[]{packageName},
                null, null, null);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    public List<PatchEntity> queryAll() {
        List<PatchEntity> list = new ArrayList<PatchEntity>();
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static PatchEntity read(Cursor c) {
        PatchEntity entity = new PatchEntity();
        entity.packageName = c.getString(c.getColumnIndexOrThrow(COL_PACKAGE));
        entity.md5 = c.getString(c.getColumnIndexOrThrow(COL_MD5));
        return entity;
    }
}
