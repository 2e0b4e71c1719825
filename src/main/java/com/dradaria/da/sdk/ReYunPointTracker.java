/*
 * Queues analytics events and uploads them to a server under policies fetched from it. Ordinary
 * event names are encrypted with a cached AES key, saved through Logger2 and counted, then
 * trackRun starts a post according to the policy bits; the names fetchpolicy, fetchtime, batch,
 * batchwithlimit and batchwhenquit run commands instead. A batch post reads queued events from
 * EventDatabase, skips ids marked as sending in the "ds" preferences, marks the rest, and its
 * response handler deletes or releases them. The policy response rebuilds the switch and policy
 * bits in TrackerSettings and restarts the interval timer, which re-enters track("batch").
 */
package com.dradaria.da.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dradaria.da.common.Constants2;
import com.dradaria.da.common.EventDatabase;
import com.dradaria.da.common.Logger2;
import com.dradaria.da.common.crypto.AesUtil;

@SuppressLint("NewApi")
public class ReYunPointTracker implements PointTracker {

    private Timer mUploadTimer;
    private static final String TAG = CoinResponse.class.getSimpleName();
    /**
     * True while a chain of follow-up batch posts runs after a successful split send; the timer
     * task skips its batch while it is set, and it is cleared when the queue is empty, the network
     * is missing or a split post fails.
     */
    private boolean mIsSendingSplitData;

    /**
     * Timer body for the interval policy; it goes through track("batch") so the secret-mode and
     * canPost checks still apply, and it catches exceptions so one failure does not end the Timer
     * thread.
     */
    TimerTask mPostBatchTask = new TimerTask() {
        @Override
        public void run() {
            try {
                if (!mIsSendingSplitData) {
                    track("batch", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores a server clock reading together with elapsedRealtime at the moment of the reply; on
     * failure the device clock is stored instead, so both values are set either way.
     */
    private HttpClient.JsonResponseHandler mTimeResponseHandler = new HttpClient.JsonResponseHandler() {

        @Override
        public void onFailure(Throwable exception, String responseBody) {

            Logger2.error(TAG, "mTimeResponseHandler.onFailure\nexception=["
                    + exception.getMessage() + "]\nresponseBody=" + responseBody);
            mSdk.setSyncElapsedTime(SystemClock.elapsedRealtime());
            mSdk.setServerTime(System.currentTimeMillis());
        }

        @Override
        public void onSuccess(int statusCode, JSONObject responseBody) {
            Logger2.info(TAG,
                    "@[^_^]@ mTimeResponseHandler.onSuccess\nresponseBody=["
                            + responseBody.toString() + "]");

            JSONObject obj = responseBody.optJSONObject("data");
            long currentTime = System.currentTimeMillis();
            Long sysTime = currentTime;
            if (obj != null) {
                // the server time is given in seconds
                sysTime = obj.optLong("sysTime");
                // A missing or zero sysTime falls back to the local clock; otherwise seconds
                // become milliseconds, e.g. 1500 becomes 1500000.
                if (sysTime != 0) {
                    sysTime *= 1000;
                } else {
                    sysTime = currentTime;
                }
            }
            mSdk.setServerTime(sysTime);
            mSdk.setSyncElapsedTime(SystemClock.elapsedRealtime());
        }

    };

    /**
     * Count of stored events, seeded from the persisted count on the executor and written back
     * after each event; track refuses new events once TrackerSettings reports the count over its
     * maximum.
     */
    private AtomicInteger mTrackCounter;
    private TrackerSettings mSdk;

    /**
     * Applies the policy entry for this app key to TrackerSettings, then restarts the upload timer
     * unless secret mode is on.
     */
    private HttpClient.JsonResponseHandler mPolicyResponseHandler = new HttpClient.JsonResponseHandler() {

        @Override
        public void onFailure(Throwable exception, String responseBody) {

            Logger2.error(TAG, "mPolicyResponseHandler.onFailure\nexception=["
                    + exception.getMessage() + "]\nresponseBody=" + responseBody);
            // No bits are reset on failure, so the timer is rebuilt from whatever policies are
            // already set.
            scheduleTaskByPolicy();
        }

        @Override
        public void onSuccess(int statusCode, JSONObject responseBody) {

            Logger2.info(TAG, "@[^_^]@ mPolicyResponseHandler.onSuccess\n[" + responseBody.toString()
                    + "]");
            JSONArray obj = responseBody.optJSONArray("data");
            try {
                for (int j = 0, size = obj.length(); j < size; j++) {
                    JSONObject policyObj = obj.getJSONObject(j);
                    // Only the entry whose app_key matches this app is applied, and the loop
                    // breaks at the first match, so later duplicates are ignored.
                    if (policyObj.optString("app_key").equals(mSdk.getAppKey())) {
                        // Cache time is passed in seconds: the default 3 days gives 3 * 24 * 3600
                        // = 259200.
                        int days = policyObj.optInt("cache", 3);
                        mSdk.setCacheTime(days * 24 * 3600);

                        // Both bit sets are cleared before rebuilding, so a flag absent from this
                        // response does not linger from an earlier policy.
                        TrackerSettings.resetSwitches();
                        TrackerSettings.resetPolicies();

                        // switch bits: 1 whitelist, 2 sdk upload, 4 cc upload, 8 audit
                        if (policyObj.optBoolean("whitelist", false)) {
                            TrackerSettings.addSwitch(1);
                        }
                        // sdk_upload, cc_upload and audit default to on when absent, while
                        // whitelist defaults to off.
                        if (policyObj.optBoolean("sdk_upload", true)) {
                            TrackerSettings.addSwitch(2);
                        }
                        if (policyObj.optBoolean("cc_upload", true)) {
                            TrackerSettings.addSwitch(4);
                        }
                        if (policyObj.optBoolean("audit", true)) {
                            TrackerSettings.addSwitch(8);
                        }
                        updateSwitch();

                        // When disable_events is present its non-empty names are passed to
                        // setDisabledEvents; when absent the setter is not called at all.
                        JSONArray events = policyObj.optJSONArray("disable_events");
                        if (events != null) {
                            List<String> disableList = new ArrayList<String>();
                            for (int i = 0; i < events.length(); i++) {
                                String name = events.getJSONObject(i).optString("name");
                                if (!TextUtils.isEmpty(name)) {
                                    disableList.add(name);
                                }
                            }
                            mSdk.setDisabledEvents(disableList);
                        }

                        // Each key maps to one policy bit: wifi 1, realtime 2, startup 4, batch 8,
                        // interval 16, quit 32, develop 64; unknown keys are ignored. batch also
                        // sets the batch size (default 50), and interval passes its time (default
                        // 90000) to setPostInterval, which scheduleTaskByPolicy multiplies by
                        // 1000.
                        JSONArray policys = policyObj.optJSONArray("policys");
                        if (policys != null) {
                            for (int i = 0, len = policys.length(); i < len; i++) {
                                JSONObject posObj = policys.getJSONObject(i);
                                String key = posObj.optString("key");
                                if (key.equals("wifi")) {
                                    TrackerSettings.addPolicy(1);
                                } else if (key.equals("realtime")) {
                                    TrackerSettings.addPolicy(2);
                                } else if (key.equals("batch")) {
                                    TrackerSettings.addPolicy(8);
                                    int count = posObj.optInt("count", 50);
                                    mSdk.setPostBatchCount(count);
                                } else if (key.equals("startup")) {
                                    TrackerSettings.addPolicy(4);
                                } else if (key.equals("develop")) {
                                    TrackerSettings.addPolicy(64);
                                } else if (key.equals("interval")) {
                                    TrackerSettings.addPolicy(16);
                                    int time = posObj.optInt("time", 90000);
                                    mSdk.setPostInterval(time);
                                } else if (key.equals("quit")) {
                                    TrackerSettings.addPolicy(32);
                                }
                            }
                        }

                        // fall back to realtime when no sending policy is set
                        if (!TrackerSettings.hasPolicy(62)) {
                            // 62 is 2 + 4 + 8 + 16 + 32, the sending bits; wifi (1) and develop
                            // (64) lie outside it.
                            TrackerSettings.addPolicy(2);
                        }
                        // Saved after the realtime fallback is applied, so the stored set matches
                        // what this run uses.
                        TrackerSettings.savePolicies(mSdk.getContext());

                        // A nonzero version switches the AES key version and public key, but only
                        // when AesUtil returns a state for that version whose first byte is 0.
                        int version = policyObj.optInt("version");
                        if (version != 0) {
                            byte[] state = AesUtil.getKeyState(version);
                            if (state != null && state.length > 0 && state[0] == 0) {
                                AesUtil.setKeyVersion(version);
                                AesUtil.setPublicKey(policyObj.optString("pub_key"));
                            }
                        }
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // In secret mode no upload timer is started; otherwise the interval timer is rebuilt
            // from the new policies.
            if (!mSdk.isSecret()) {
                scheduleTaskByPolicy();
            }
        }
    };

    /**
     * Restoring the counter and clearing the "ds" status marks run on the SDK executor, so the
     * caller is not blocked; an id left marked as sending by an earlier process becomes eligible
     * again.
     */
    ReYunPointTracker(TrackerSettings sdk) {
        mSdk = sdk;
        mTrackCounter = new AtomicInteger(0);
        mSdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mTrackCounter.set(mSdk.getTrackCount());
                clearDataStatus();
            }
        });
    }

    /**
     * Cancels any running timer first, so repeated policy replies leave at most one; a new timer
     * is made only when the interval bit 16 is set. The first run comes after 5 s, then every
     * getPostInterval() * 1000 ms, e.g. 90 gives a 90000 ms period.
     */
    private void scheduleTaskByPolicy() {
        if (mUploadTimer != null) {
            mUploadTimer.cancel();
        }
        if (TrackerSettings.hasPolicy(16)) {
            mUploadTimer = new Timer();
            try {
                // A TimerTask runs on one timer only, so each schedule gets a new task around it.
                mUploadTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mPostBatchTask.run();
                    }
                }, 5 * 1000, mSdk.getPostInterval() * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        // A cancelled Timer cannot be reused, which is why scheduleTaskByPolicy always creates a
        // new one; a later policy reply can start interval uploads again.
        if (mUploadTimer != null) {
            mUploadTimer.cancel();
            mUploadTimer = null;
        }
    }

    /**
     * Command names are matched by value. Any other string is stored as an event.
     */
    @Override
    public void track(final String eventName, final JSONObject properties) {
        if ("fetchpolicy".equals(eventName)) {
            fetchPolicy();
        } else if ("fetchtime".equals(eventName)) {
            fetchTime();
        } else if ("batch".equals(eventName)) {
            if (!mSdk.isSecret()) {
                postBatch(false, false);
            }
        } else if ("batchwithlimit".equals(eventName)) {
            if (!mSdk.isSecret()) {
                postBatch(false, true);
            }
        } else if ("batchwhenquit".equals(eventName)) {
            if (!mSdk.isSecret()) {
                postBatch(true, false);
            }
        } else {
            // The limit is checked against the count before this event, and an event over it is
            // dropped without being saved.
            if (mSdk.isOutOfMaxCount(mTrackCounter.get())) {
                Logger2.error(Constants2.LOG_TAG, "isOutOfMaxCount->" + eventName);
                return;
            }

            trackRun(eventName, properties);
            // Incremented only after trackRun returns and then persisted, so the count carries
            // over between runs.
            mSdk.setTrackCount(mTrackCounter.incrementAndGet());
        }
    }

    /**
     * Adds one audit row per event when switch 8 is on; audit events themselves are skipped so
     * reporting audits creates no new rows. session rows use sessionTime, every other name the
     * current SDK time.
     */
    private void addAuditRecord(String eventName) {
        if (!TrackerSettings.hasSwitch(8)) {
            return;
        }
        if (!"audit".equals(eventName)) {
            EventDatabase db = EventDatabase.getInstance(mSdk.getContext());
            db.open();
            if ("session".equals(eventName)) {
                db.addAudit(eventName, mSdk.getAccountId(), mSdk.sessionTime);
            } else {
                db.addAudit(eventName, mSdk.getAccountId(), mSdk.getCurrentTime());
            }
            db.close();
        }
    }

    /**
     * Creates a key on first use and caches it on the shared TrackerSettings instance, so events
     * use the same key until aesKey is cleared.
     */
    private String getAesKey() {
        String key = TrackerSettings.getInstance().aesKey;
        if (TextUtils.isEmpty(key)) {
            key = AesUtil.generateKey();
            TrackerSettings.getInstance().aesKey = key;
        }
        return key;
    }

    /**
     * The event is always saved encrypted before any policy check, so the wifi and sending
     * policies only decide whether a post starts now.
     */
    private void trackRun(final String eventName, final JSONObject properties) {
        String key = getAesKey();
        byte[] eventData = AesUtil.encrypt(properties.toString(), key);
        Logger2.saveEvent(mSdk.getContext(), eventName, eventData);
        // wifi policy: send only over wifi
        if (TrackerSettings.hasPolicy(1)) {
            if (!Logger2.isWifiConnected(mSdk.getContext())) {
                return;
            }
        }

        // realtime posts after every event except install; batch posts only through the size check
        // in postBatch; quit or interval leave sending to those paths; startup posts only on the
        // startup event. The first matching branch wins, so realtime overrides batch when both
        // bits are set.
        if (TrackerSettings.hasPolicy(2)) {
            if (!"install".equals(eventName)) {
                track("batch", null);
            }
        } else if (TrackerSettings.hasPolicy(8)) {
            track("batchwithlimit", null);
        } else if (TrackerSettings.hasPolicy(32)
                || TrackerSettings.hasPolicy(16)) {
            // sent on quit or by the interval timer
        } else if ("startup".equals(eventName)
                && TrackerSettings.hasPolicy(4)) {
            track("batch", null);
        }

    }

    /**
     * Sends the app key as a one-element JSON array under app_info, e.g. [{"app_key":"k"}]; the
     * reply goes to mPolicyResponseHandler. Config info is saved once the post call returns, not
     * when the reply arrives.
     */
    private void fetchPolicy() {
        HashMap<String, String> params = new HashMap<String, String>();
        try {

            JSONArray array = new JSONArray();
            JSONObject app_info = new JSONObject();
            app_info.put("app_key", mSdk.getAppKey());

            Logger2.error(TAG, "fetch policy app_key=" + app_info.optString("app_key"));

            array.put(app_info);
            params.put("app_info", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post(mSdk.getContext(),
                mSdk.getUrl("fetchpolicy"),
                mSdk.buildParams(params, null),
                mPolicyResponseHandler,
                0);
        Logger2.saveConfigInfo(mSdk.getContext(), mSdk.getConfigInfo());
    }

    /**
     * Posts only the common parameters from buildParams; the reply sets the server time through
     * mTimeResponseHandler.
     */
    private void fetchTime() {
        HttpClient.post(mSdk.getContext(),
                mSdk.getUrl("fetchtime"),
                mSdk.buildParams((HashMap<String, String>) null, null),
                mTimeResponseHandler,
                0);
    }

    /**
     * checkBatchCount limits the query to getPostBatchCount() rows and may defer the post;
     * quitAfterSend makes the end of sending call finishQuit.
     */
    private void postBatch(final boolean quitAfterSend, final boolean checkBatchCount) {
        try {
            if (!mSdk.canPost()) {
                return;
            }

            EventDatabase db = EventDatabase.getInstance(mSdk.getContext());
            db.open();
            // -1 asks queryEvents for every queued row; with a limit the configured batch count is
            // used.
            int count = -1;
            int dbcount = mSdk.getPostBatchCount();
            if (checkBatchCount) {
                count = dbcount;
            }
            QueryData data = db.queryEvents(count);
            db.close();
            boolean wSending = false;
            if (data == null || data.ids == null || data.ids.size() == 0) {
                Logger2.info(TAG, "there is no more data need to send in batch runnable");
                // In a split chain the last successful post does not call finishQuit, so it is
                // called here once the queue runs empty.
                if (quitAfterSend && mIsSendingSplitData) {
                    mSdk.finishQuit();
                }
                mIsSendingSplitData = false;
            } else {
                // With a limit, the post waits when fewer rows than the batch count exist, or when
                // a full batch exists but the last batch post was under 60 s ago. E.g. count 50:
                // 30 rows wait; 50 rows post only if post_batch_time is at least 60000 ms old, and
                // a missing time reads as 0 so it passes.
                if ((checkBatchCount && data.ids.size() < mSdk.getPostBatchCount())
                        || ((checkBatchCount && data.ids.size() >= mSdk.getPostBatchCount()) && ((System
                                .currentTimeMillis() - getPostBatchtTime(mSdk.getContext())) < 60000))) {
                    Logger2.info(TAG, "data.idList.size()=" + data.ids.size()
                            + "   mSdk.getPostBatchCount()=" + mSdk.getPostBatchCount());
                    return;
                }
                // The wifi policy and network availability are checked here too; either failure
                // ends any split chain.
                if (TrackerSettings.hasPolicy(1)) {
                    if (!Logger2.isWifiConnected(mSdk.getContext())) {
                        mIsSendingSplitData = false;
                        return;
                    }
                }

                if (!Logger2.isNetworkAvailable(mSdk.getContext())) {
                    mIsSendingSplitData = false;
                    return;
                }

                // Split sending is chosen only for unlimited posts when the configured batch count
                // exceeds 500; each success then calls postBatch again until the queue is empty.
                if (!checkBatchCount && dbcount > 500) {
                    wSending = true;
                }
                boolean batchPolicy = false;
                if (TrackerSettings.hasPolicy(8)) {
                    batchPolicy = true;
                }
                // Under the batch policy the whole queue is re-read without a limit, so once the
                // threshold is met every queued event goes in one post, and the post time is
                // stamped for the 60 s check.
                if (batchPolicy) {
                    db.open();
                    data = db.queryEvents(-1);
                    db.close();
                    savePostBatchtTime(mSdk.getContext());
                }
                postBatchToReYun(data, quitAfterSend, wSending);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload stays off without the whitelist, in secret mode when both sdk and cc upload are off,
     * and whenever both audit and cc upload are off; otherwise it is on. E.g. whitelist on, sdk
     * on, cc off, audit on, not secret gives on.
     */
    private void updateSwitch() {
        boolean whiteList = mSdk.isWhitelistEnabled();
        boolean sdkUpload = mSdk.isSdkUploadEnabled();
        boolean ccUpload = mSdk.isCcUploadEnabled();
        boolean audit = mSdk.isAuditEnabled();
        boolean secert = mSdk.isSecret();

        if (!whiteList) {
            mSdk.setUploadEnabled(false);
        } else if (!ccUpload && !sdkUpload && secert) {
            mSdk.setUploadEnabled(false);
        } else if (!audit && !ccUpload) {
            mSdk.setUploadEnabled(false);
        } else {
            mSdk.setUploadEnabled(true);
        }
    }

    /**
     * Ids already marked 1 in "ds" are dropped first, so overlapping posts from the timer,
     * realtime or quit never carry the same id twice; the remaining ids are marked 1 before the
     * post, and nothing is sent if all were in flight.
     */
    private void postBatchToReYun(final QueryData data, boolean quitAfterSend, boolean wSending)
            throws JSONException {
        removeDataOfStatusSending(data);

        if (data.ids.size() == 0) {
            Logger2.debug(TAG, "data size equals zero, so stop post");
            return;
        }

        setDataStatusToSending(data);
        BatchResponseHandler responseHandler =
                new BatchResponseHandler(data, quitAfterSend, mSdk.getBatchLimit(), wSending);

        HttpClient.post(mSdk.getContext(),
                mSdk.getUrl("batch"),
                mSdk.buildParams(null, data.records.toString()),
                responseHandler,
                2);
    }

    /**
     * Holds the batch it sent so the reply can settle its ids: failure resets them to 0 so a later
     * post can pick them up, success deletes the rows and drops their marks.
     */
    private class BatchResponseHandler implements HttpClient.JsonResponseHandler {

        QueryData queryData;
        boolean quitAfterSend;
        private boolean splitSending;

        public BatchResponseHandler(QueryData data, boolean quitAfterSend, int batchcount,
                boolean wSending) {
            this.queryData = data;
            this.quitAfterSend = quitAfterSend;
            this.splitSending = wSending;
        }

        @Override
        public void onFailure(Throwable exception, String responseBody) {
            Logger2.error(TAG, "BatchJsonHttpResponseHandler.onFailure\nexception=["
                    + exception.getMessage() + "]\n responseBody=" + responseBody);
            // Status 0 is not 1, so removeDataOfStatusSending keeps these ids on the next post.
            setDataStatusToNormal(queryData);
            if (splitSending) {
                mIsSendingSplitData = false;
            }
        }

        @Override
        public void onSuccess(int statusCode, JSONObject responseBody) {

            try {
                Logger2.info(TAG, "@[^_^]@ BatchJsonHttpResponseHandler.onSuccess\nresponseBody="
                        + responseBody.toString());
                // Errors while deleting are caught so the follow-up steps below still run.
                deleteRecordsByIds(queryData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A split chain continues at once with another unlimited postBatch; quitting then
            // finishes from postBatch when the queue is empty.
            if (splitSending) {
                mIsSendingSplitData = true;
                postBatch(quitAfterSend, false);
            } else if (quitAfterSend) {
                mSdk.finishQuit();
            }

            // Marks are removed last, after the rows are deleted, so these ids cannot be picked up
            // again.
            removeDataStatus(queryData);
        }
    }

    /**
     * Sends audit counts only with switch 8 and at most once per 180 * 60 * 1000 = 10800000 ms.
     * The time is saved before querying, so a failure still waits the full period. Each row
     * becomes an "audit" event, then deleteAuditRecords receives the same timestamp used for the
     * query.
     */
    private void checkAuditSend() {
        try {
            if (!TrackerSettings.hasSwitch(8)) {
                return;
            }

            long lastAuditTime = getAuditTime(mSdk.getContext());
            long now = mSdk.getCurrentTime();
            if (now - lastAuditTime < 180 * 60 * 1000) {
                return;
            }
            saveAuditTime(mSdk.getContext());

            EventDatabase db = EventDatabase.getInstance(mSdk.getContext());
            db.open();
            long timestamp = mSdk.getCurrentTime();
            List<AuditRecord> records = db.queryAuditRecords(timestamp);
            for (int i = 0, len = records.size(); i < len; i++) {
                AuditRecord record = records.get(i);
                mSdk.trackEvent("audit", "audit", "1", record.eventName,
                        record.count);
            }
            db.deleteAuditRecords(timestamp);
            db.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes ids one at a time; an exception ends the loop, so the remaining ids stay queued.
     */
    private void deleteRecordsByIds(final QueryData data) {
        try {
            EventDatabase db = EventDatabase.getInstance(mSdk.getContext());
            db.open();
            for (int i = 0, size = data.ids.size(); i < size; i++) {
                db.deleteEvent(data.ids.get(i));
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Erases every status mark in "ds"; the constructor calls it so no id stays excluded from
     * posting.
     */
    void clearDataStatus() {
        try {
            SharedPreferences preferences =
                    mSdk.getContext().getSharedPreferences("ds",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the keys instead of removing them; a value of 0 and a missing key both let the id be
     * sent again.
     */
    public void setDataStatusToNormal(QueryData queryData) {
        SharedPreferences preferences =
                mSdk.getContext().getSharedPreferences("ds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (String id : queryData.ids) {
            // 0 marks the record as normal
            editor.putInt(id, 0);
        }
        editor.apply();
    }

    private void setDataStatusToSending(QueryData queryData) {
        SharedPreferences preferences =
                mSdk.getContext().getSharedPreferences("ds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (String id : queryData.ids) {
            Logger2.info(Constants2.LOG_TAG, "set data of id [" + id + "] status to SENDING");
            // 1 marks the record as being sent
            editor.putInt(id, 1);
        }
        editor.apply();
    }


    /**
     * Drops the keys entirely once the rows are deleted, so "ds" does not keep growing with sent
     * ids.
     */
    private void removeDataStatus(QueryData queryData) {
        SharedPreferences preferences =
                mSdk.getContext().getSharedPreferences("ds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (String id : queryData.ids) {
            editor.remove(id);
        }
        editor.apply();
    }


    /**
     * Iterates over a copy because removeId shrinks queryData.ids and rebuilds records; only the
     * value 1 excludes an id, and a missing key reads as -1.
     */
    private void removeDataOfStatusSending(QueryData queryData) {
        SharedPreferences preferences =
                mSdk.getContext().getSharedPreferences("ds", Context.MODE_PRIVATE);
        ArrayList<String> ids = new ArrayList<String>();
        ids.addAll(queryData.ids);
        for (String id : ids) {
            if (preferences.contains(id)
                    && preferences.getInt(id, -1) == 1) {
                Logger2.info(Constants2.LOG_TAG, "remove data of id [" + id + "] from QueryData");
                queryData.removeId(id);
            }
        }
    }

    /**
     * post_batch_time and audit_time share the "ry" preferences file; a null context skips the
     * write, and the getters then return 0, which lets the time checks pass.
     */
    private void savePostBatchtTime(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences p = context.getSharedPreferences("ry",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putLong("post_batch_time", System.currentTimeMillis());
        editor.apply();
    }


    private long getPostBatchtTime(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences p = context.getSharedPreferences("ry",
                Context.MODE_PRIVATE);
        return p.getLong("post_batch_time", 0);
    }

    private void saveAuditTime(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences p = context.getSharedPreferences("ry",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putLong("audit_time", System.currentTimeMillis());
        editor.apply();
    }


    private long getAuditTime(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences p = context.getSharedPreferences("ry",
                Context.MODE_PRIVATE);
        return p.getLong("audit_time", 0);
    }

}
