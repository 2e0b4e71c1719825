package com.dradaria.da.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.dradaria.da.sdk.AuditRecord;
import com.dradaria.da.sdk.NubiaDbHelper;
import com.dradaria.da.sdk.QueryData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Pending events (table game) and per-day event counts (table audit); open/close are reference counted. */
public class EventDatabase {

    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    private static EventDatabase sInstance;

    private final NubiaDbHelper mHelper;
    private SQLiteDatabase mDb;
    private int mOpenCount;

    private EventDatabase(Context context) {
        mHelper = new NubiaDbHelper(context.getApplicationContext());
    }

    public static synchronized EventDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventDatabase(context);
        }
        return sInstance;
    }

    public synchronized void open() {
        if (mOpenCount == 0 || mDb == null || !mDb.isOpen()) {
            mDb = mHelper.getWritableDatabase();
        }
        mOpenCount++;
    }

    public synchronized void close() {
        if (mOpenCount > 0) {
            mOpenCount--;
        }
        if (mOpenCount == 0 && mDb != null) {
            mHelper.close();
            mDb = null;
        }
    }

    public synchronized long addEvent(String eventName, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("what", eventName);
        values.put("value", data);
        values.put("priority", 0);
        return mDb.insert("game", null, values);
    }

    /** The oldest events, at most count of them (all when count is not positive). */
    public synchronized QueryData queryEvents(int count) {
        ArrayList<String> ids = new ArrayList<String>();
        JSONArray records = new JSONArray();
        Cursor c = mDb.query("game", new String[] {"_id", "what", "value"}, null, null, null, null,
                "_id ASC", count > 0 ? String.valueOf(count) : null);
        try {
            while (c.moveToNext()) {
                JSONObject record = new JSONObject();
                try {
                    record.put("what", c.getString(1));
                    record.put("value", Base64.encodeToString(c.getBlob(2), Base64.NO_WRAP));
                } catch (JSONException e) {
                    continue;
                }
                ids.add(String.valueOf(c.getLong(0)));
                records.put(record);
            }
        } finally {
            c.close();
        }
        return new QueryData(ids, records);
    }

    public synchronized void deleteEvent(String id) {
        mDb.delete("game", "_id = ?", new String[] {id});
    }

    /** Counts one occurrence of the event for the account on the day of time. */
    public synchronized void addAudit(String eventName, String accountId, long time) {
        String account = accountId == null ? "" : accountId;
        long day = time / DAY_MILLIS;
        String[] args = {account, String.valueOf(day), eventName};
        Cursor c = mDb.query("audit", new String[] {"_id", "count"},
                "account_id = ? AND day = ? AND event_name = ?", args, null, null, null);
        try {
            ContentValues values = new ContentValues();
            values.put("timestamp", time);
            if (c.moveToFirst()) {
                values.put("count", c.getInt(1) + 1);
                mDb.update("audit", values, "_id = ?", new String[] {String.valueOf(c.getLong(0))});
            } else {
                values.put("account_id", account);
                values.put("day", day);
                values.put("event_name", eventName);
                values.put("count", 1);
                mDb.insert("audit", null, values);
            }
        } finally {
            c.close();
        }
    }

    /** Counts per event of all audit rows recorded up to timestamp. */
    public synchronized List<AuditRecord> queryAuditRecords(long timestamp) {
        List<AuditRecord> list = new ArrayList<AuditRecord>();
        Cursor c = mDb.rawQuery("SELECT event_name, SUM(count) FROM audit WHERE timestamp <= ?"
                + " GROUP BY event_name", new String[] {String.valueOf(timestamp)});
        try {
            while (c.moveToNext()) {
                list.add(new AuditRecord(c.getString(0), c.getInt(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void deleteAuditRecords(long timestamp) {
        mDb.delete("audit", "timestamp <= ?", new String[] {String.valueOf(timestamp)});
    }
}
