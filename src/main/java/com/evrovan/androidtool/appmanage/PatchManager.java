package com.evrovan.androidtool.appmanage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.model.PatchEntry;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Hashtable;

/**
 * Incremental-update data per package: the md5 of the installed apk (in PatchManageDao) and the
 * patch stored for it, if any.
 */
public class PatchManager {

    private static final String PREFS_PATCHES = "app_patches";

    private static PatchManager sInstance;

    private final Gson gson = new Gson();
    private PatchManageDao dao;

    private PatchManager() {
    }

    public static synchronized PatchManager getInstance() {
        if (sInstance == null) {
            sInstance = new PatchManager();
        }
        return sInstance;
    }

    private synchronized PatchManageDao dao() {
        if (dao == null && MobileTools.getInstance() != null) {
            dao = new PatchManageDao(MobileTools.getInstance());
        }
        return dao;
    }

    /**
     * Works out the md5 of the package's installed apk on a background thread and stores it.
     */
    public void addAnMd5(final String packageName) {
        final Context context = MobileTools.getInstance();
        if (context == null || packageName == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
                    String md5 = fileMd5(info.publicSourceDir);
                    PatchManageDao d = dao();
                    if (md5 != null && d != null) {
                        d.save(packageName, md5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "PatchManager").start();
    }

    public void removeAnMd5(String packageName) {
        PatchManageDao d = dao();
        if (d != null && packageName != null) {
            d.delete(packageName);
        }
    }

    public PatchManageDao.PatchEntity getPatchEntry(String packageName) {
        PatchManageDao d = dao();
        if (d == null || packageName == null) {
            return null;
        }
        return d.query(packageName);
    }

    /**
     * Every stored md5, keyed by package name.
     */
    public Hashtable<String, PatchManageDao.PatchEntity> getKeyValueMap() {
        Hashtable<String, PatchManageDao.PatchEntity> table = new Hashtable<String, PatchManageDao.PatchEntity>();
        PatchManageDao d = dao();
        if (d != null) {
            for (PatchManageDao.PatchEntity entity : d.queryAll()) {
                if (entity.packageName != null && entity.md5 != null) {
                    table.put(entity.packageName, entity);
                }
            }
        }
        return table;
    }

    /**
     * The patch stored for the package, or null.
     */
    public PatchEntry getPatch(String packageName) {
        SharedPreferences prefs = patchPrefs();
        if (prefs == null || packageName == null) {
            return null;
        }
        String json = prefs.getString(packageName, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, PatchEntry.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void removePatch(String packageName) {
        SharedPreferences prefs = patchPrefs();
        if (prefs != null && packageName != null) {
            prefs.edit().remove(packageName).apply();
        }
    }

    private SharedPreferences patchPrefs() {
        Context context = MobileTools.getInstance();
        return context != null ? context.getSharedPreferences(PREFS_PATCHES, Context.MODE_PRIVATE) : null;
    }

    private static String fileMd5(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
