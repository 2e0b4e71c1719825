package com.evrovan.androidtool.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.androidtool.db.dao.LocalApp;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The local app table (SQLite): one row per package seen on the device.
 */
public class LocalAppDao {

    static final String TABLE = "local_app";
    static final String COL_PNAME = "pname";
    static final String COL_NAME = "name";
    static final String COL_NAMEPY = "namepy";
    static final String COL_LOCATION = "location";
    static final String COL_SIZE = "size";
    static final String COL_SMD5 = "smd5";
    static final String COL_PMD5 = "pmd5";
    static final String COL_FMD5 = "fmd5";
    static final String COL_VC = "vc";
    static final String COL_VN = "vn";
    static final String COL_SYS = "sys";
    static final String COL_STATUS = "status";
    static final String COL_UP = "up";
    static final String COL_APP_TYPE = "app_type";

    private static LocalAppDao sInstance;

    private final Context context;
    private final Helper helper;
    private final Dao dao;

    private LocalAppDao(Context context) {
        this.context = context;
        helper = new Helper(context);
        dao = new Dao(helper);
    }

    public static synchronized LocalAppDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalAppDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * Row-level writes.
     */
    public Dao getDao() {
        return dao;
    }

    public boolean isDbReady() {
        try {
            return helper.getWritableDatabase().isOpen();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every row, removed apps included.
     */
    public List<LocalApp> getAllLocalApps() {
        return query(null, null);
    }

    /**
     * Apps currently on the device.
     */
    public List<LocalApp> getLocalApps() {
        return query(COL_STATUS + "<>?", new String[]{"2"});
    }

    /**
     * Games currently on the device.
     */
    public List<LocalApp> getAll() {
        return query(COL_STATUS + "<>? AND " + COL_APP_TYPE + "=?", new String[]{"2", "1"});
    }

    public LocalApp findByPackage(String packageName) {
        if (packageName == null) {
            return null;
        }
        List<LocalApp> list = query(COL_PNAME + "=?", new String[]{packageName});
        return list.isEmpty() ? null : list.get(0);
    }

    public void updateStatus(String packageName, int status) {
        if (packageName == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, status);
        helper.getWritableDatabase().update(TABLE, values, COL_PNAME + "=?", new String[]{packageName});
    }

    /**
     * Writes the row for a just added package from its package info. A game keeps appType 1; an
     * update (or a new version code) sets status 1.
     */
    public void insertOrUpdate(String packageName, boolean isGame, boolean replacing) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        LocalApp app = findByPackage(packageName);
        boolean exists = app != null;
        if (!exists) {
            app = new LocalApp();
            app.setStatus(0);
        } else if (replacing || app.getVc() != info.versionCode) {
            app.setStatus(1);
        } else {
            app.setStatus(0);
        }
        app.setPname(info.packageName);
        app.setVc(info.versionCode);
        app.setVn(info.versionName);
        app.setUp(0);
        app.setFmd5(null);
        app.setPmd5(md5(info.packageName));
        if (info.signatures != null && info.signatures.length > 0) {
            Signature sig = info.signatures[0];
            app.setSmd5(md5(sig.toCharsString()));
        }
        ApplicationInfo ai = info.applicationInfo;
        if (ai != null) {
            CharSequence label = ai.loadLabel(pm);
            app.setName(label != null ? label.toString().trim() : info.packageName);
            app.setLocation(ai.publicSourceDir);
            if (ai.publicSourceDir != null) {
                app.setSize(new File(ai.publicSourceDir).length());
            }
            app.setSys((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0);
        }
        if (isGame) {
            app.setAppType(1);
        }
        dao.insertOrReplace(helper.getWritableDatabase(), app);
    }

    private List<LocalApp> query(String selection, String[] args) {
        List<LocalApp> list = new ArrayList<LocalApp>();
        Cursor c = helper.getReadableDatabase().query(TABLE, null, selection, args, null, null, COL_NAMEPY + " ASC");
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static LocalApp read(Cursor c) {
        LocalApp app = new LocalApp();
        app.setPname(c.getString(c.getColumnIndexOrThrow(COL_PNAME)));
        app.setName(c.getString(c.getColumnIndexOrThrow(COL_NAME)));
        app.setNamepy(c.getString(c.getColumnIndexOrThrow(COL_NAMEPY)));
        app.setLocation(c.getString(c.getColumnIndexOrThrow(COL_LOCATION)));
        app.setSize(c.getLong(c.getColumnIndexOrThrow(COL_SIZE)));
        app.setSmd5(c.getString(c.getColumnIndexOrThrow(COL_SMD5)));
        app.setPmd5(c.getString(c.getColumnIndexOrThrow(COL_PMD5)));
        app.setFmd5(c.getString(c.getColumnIndexOrThrow(COL_FMD5)));
        app.setVc(c.getInt(c.getColumnIndexOrThrow(COL_VC)));
        app.setVn(c.getString(c.getColumnIndexOrThrow(COL_VN)));
        app.setSys(c.getInt(c.getColumnIndexOrThrow(COL_SYS)));
        app.setStatus(c.getInt(c.getColumnIndexOrThrow(COL_STATUS)));
        app.setUp(c.getInt(c.getColumnIndexOrThrow(COL_UP)));
        int typeIndex = c.getColumnIndexOrThrow(COL_APP_TYPE);
        app.setAppType(c.isNull(typeIndex) ? null : c.getInt(typeIndex));
        return app;
    }

    private static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes whole rows, keyed by package name.
     */
    public static class Dao {
        private final SQLiteOpenHelper helper;

        Dao(SQLiteOpenHelper helper) {
            this.helper = helper;
        }

        public void update(LocalApp app) {
            if (app == null || app.getPname() == null) {
                return;
            }
            helper.getWritableDatabase().update(TABLE, toValues(app), COL_PNAME + "=?", new String[]{app.getPname()});
        }

        public void updateInTx(List<LocalApp> apps) {
            if (apps == null || apps.isEmpty()) {
                return;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (LocalApp app : apps) {
                    if (app.getPname() != null) {
                        db.update(TABLE, toValues(app), COL_PNAME + "=?", new String[]{app.getPname()});
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        public void insertOrReplaceInTx(List<LocalApp> apps) {
            if (apps == null || apps.isEmpty()) {
                return;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (LocalApp app : apps) {
                    insertOrReplace(db, app);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        void insertOrReplace(SQLiteDatabase db, LocalApp app) {
            if (app.getPname() != null) {
                db.insertWithOnConflict(TABLE, null, toValues(app), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

        private static ContentValues toValues(LocalApp app) {
            ContentValues values = new ContentValues();
            values.put(COL_PNAME, app.getPname());
            values.put(COL_NAME, app.getName());
            values.put(COL_NAMEPY, app.getNamepy());
            values.put(COL_LOCATION, app.getLocation());
            values.put(COL_SIZE, app.getSize());
            values.put(COL_SMD5, app.getSmd5());
            values.put(COL_PMD5, app.getPmd5());
            values.put(COL_FMD5, app.getFmd5());
            values.put(COL_VC, app.getVc());
            values.put(COL_VN, app.getVn());
            values.put(COL_SYS, app.getSys());
            values.put(COL_STATUS, app.getStatus());
            values.put(COL_UP, app.getUp());
            values.put(COL_APP_TYPE, app.getAppType());
            return values;
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "local_app.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COL_PNAME + " TEXT PRIMARY KEY, " + COL_NAME + " TEXT, "
                    + COL_NAMEPY + " TEXT, " + COL_LOCATION + " TEXT, " + COL_SIZE + " INTEGER, "
                    + COL_SMD5 + " TEXT, " + COL_PMD5 + " TEXT, " + COL_FMD5 + " TEXT, " + COL_VC + " INTEGER, "
                    + COL_VN + " TEXT, " + COL_SYS + " INTEGER, " + COL_STATUS + " INTEGER, " + COL_UP + " INTEGER, "
                    + COL_APP_TYPE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
