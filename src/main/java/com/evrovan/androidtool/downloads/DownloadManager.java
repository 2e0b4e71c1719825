package com.evrovan.androidtool.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.downloads.external.ExternalApkDownloadHelper;
import com.evrovan.androidtool.event.DownloadRemoveEvent;
import com.evrovan.androidtool.event.NetDownloadFinishEvent;
import com.evrovan.androidtool.event.NewDownloadDataEvent;
import com.evrovan.androidtool.event.NewDownloadEvent;
import com.evrovan.androidtool.event.RunningDownloadEvent;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.DownloadDialogs;
import com.evrovan.androidtool.util.SettingManager;
import com.evrovan.androidtool.util.SetupHelper;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the download tasks (in memory and in a small SQLite table), downloads them with
 * HttpURLConnection on background threads into the download folder, and reports progress to the
 * per-entry listeners and through EventBus.
 * <p>
 * Status codes: 101 waiting, 102 running, 103 paused, 104 failed, 110 finished. queryDownloadStatus
 * also answers 121 when there is no task and 100 when a finished file has gone missing.
 */
public class DownloadManager {

    public static final int STATUS_MISSING_FILE = 100;
    public static final int STATUS_WAITING = 101;
    public static final int STATUS_RUNNING = 102;
    public static final int STATUS_PAUSED = 103;
    public static final int STATUS_FAILED = 104;
    public static final int STATUS_SUCCESS = 110;
    public static final int STATUS_NONE = 121;

    private static final int DEFAULT_MAX_RUNNING = 2;
    private static final long PROGRESS_INTERVAL_MS = 300;
    private static final int MAX_REDIRECTS = 5;

    private static volatile DownloadManager sInstance;

    /**
     * Every known task, in the order they were added. Guard with this manager's lock.
     */
    public final List<DownloadTask> mDownloads = new ArrayList<DownloadTask>();

    private final Map<String, CopyOnWriteArrayList<DownloadListener>> observers =
            new HashMap<String, CopyOnWriteArrayList<DownloadListener>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();
    private Context context;
    private DownloadDb db;
    private boolean loaded;

    /**
     * One download: the entry, where its file goes and how far it got.
     */
    public static class DownloadTask {
        public long downloadId;
        public DownloadEntry entry;
        public int status;
        /**
         * When the task was added, in milliseconds.
         */
        public long timestamp;
        public String filePath;
        public String refer;
        /**
         * The url as the entry gave it, before redirects.
         */
        public String rawUrl;
        /**
         * True once bytes of this task came over the network.
         */
        public boolean isNetDownload;
        public boolean hidden;

        volatile long totalSize;
        volatile long currentSize;
        volatile Worker worker;
        String finalUrl;

        public long getTotalSize() {
            return totalSize;
        }

        public long getCurrentSize() {
            return currentSize;
        }

        public long getSize() {
            return totalSize > 0 ? totalSize : currentSize;
        }
    }

    private DownloadManager() {
        Context c = MobileTools.getInstance();
        if (c != null) {
            loadDownloadInfos(c);
        }
    }

    public static DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 101 and 102: waiting for a slot or transferring.
     */
    public static boolean isRunningDownloadStrict(int status) {
        return status == STATUS_WAITING || status == STATUS_RUNNING;
    }

    /**
     * Also counts paused tasks, which are still unfinished downloads.
     */
    public static boolean isRunningDownload(int status) {
        return isRunningDownloadStrict(status) || status == STATUS_PAUSED;
    }

    /**
     * Reads the stored tasks. Tasks already in memory are kept; tasks that were transferring when
     * the app stopped come back paused.
     */
    public synchronized void loadDownloadInfos(Context ctx) {
        if (ctx == null) {
            return;
        }
        if (context == null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        if (db == null) {
            db = new DownloadDb(context);
        }
        List<DownloadTask> stored;
        try {
            stored = db.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        loaded = true;
        for (DownloadTask task : stored) {
            if (findById(task.downloadId) != null) {
                continue;
            }
            if (isRunningDownloadStrict(task.status)) {
                task.status = STATUS_PAUSED;
                persist(task);
            }
            mDownloads.add(task);
        }
    }

    private void ensureLoaded() {
        if (!loaded) {
            Context c = context != null ? context : MobileTools.getInstance();
            if (c != null) {
                loadDownloadInfos(c);
            }
        }
    }

    // ---------------------------------------------------------------- queries

    /**
     * The visible tasks (not hidden), oldest first.
     */
    public synchronized List<DownloadTask> queryAll() {
        ensureLoaded();
        List<DownloadTask> list = new ArrayList<DownloadTask>(mDownloads.size());
        for (DownloadTask task : mDownloads) {
            if (!task.hidden) {
                list.add(task);
            }
        }
        return list;
    }

    public synchronized DownloadTask queryDownload(DownloadEntry entry) {
        if (entry == null) {
            return null;
        }
        ensureLoaded();
        return findByKey(keyOf(entry));
    }

    public synchronized DownloadTask queryDownloadByPkgName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        ensureLoaded();
        for (DownloadTask task : mDownloads) {
            if (task.entry != null && packageName.equals(task.entry.getPname())) {
                return task;
            }
        }
        return null;
    }

    public synchronized int queryDownloadStatus(DownloadEntry entry) {
        DownloadTask task = queryDownload(entry);
        if (task == null) {
            return STATUS_NONE;
        }
        if (task.status == STATUS_SUCCESS && (task.filePath == null || !new File(task.filePath).exists())) {
            return STATUS_MISSING_FILE;
        }
        return task.status;
    }

    /**
     * Visible tasks that are not finished yet.
     */
    public synchronized int queryDownloadCount() {
        ensureLoaded();
        int count = 0;
        for (DownloadTask task : mDownloads) {
            if (!task.hidden && task.status != STATUS_SUCCESS) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tasks waiting or transferring.
     */
    public synchronized int queryDownloadCountStrict() {
        ensureLoaded();
        int count = 0;
        for (DownloadTask task : mDownloads) {
            if (isRunningDownloadStrict(task.status)) {
                count++;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- observers

    public void addObserver(DownloadEntry entry, DownloadListener listener) {
        if (entry == null || listener == null) {
            return;
        }
        String key = keyOf(entry);
        synchronized (observers) {
            CopyOnWriteArrayList<DownloadListener> list = observers.get(key);
            if (list == null) {
                list = new CopyOnWriteArrayList<DownloadListener>();
                observers.put(key, list);
            }
            list.addIfAbsent(listener);
        }
    }

    public void removeObserver(DownloadEntry entry, DownloadListener listener) {
        if (entry == null || listener == null) {
            return;
        }
        String key = keyOf(entry);
        synchronized (observers) {
            CopyOnWriteArrayList<DownloadListener> list = observers.get(key);
            if (list != null) {
                list.remove(listener);
                if (list.isEmpty()) {
                    observers.remove(key);
                }
            }
        }
    }

    // ---------------------------------------------------------------- actions

    /**
     * Queues the entry. A task for the same app (or url) is reused: a finished or running one is
     * left as it is, a paused or failed one goes on, and a new version of the app starts over.
     */
    public void add(DownloadEntry entry, DownloadListener listener) {
        if (entry == null) {
            return;
        }
        addObserver(entry, listener);
        DownloadTask task;
        boolean created = false;
        synchronized (this) {
            ensureLoaded();
            task = findByKey(keyOf(entry));
            if (task == null) {
                task = newTask(entry);
                mDownloads.add(task);
                created = true;
            } else {
                task.hidden = false;
                boolean newVersion = isNewVersion(task.entry, entry);
                task.entry = entry;
                if (!TextUtils.isEmpty(entry.getUrl())) {
                    task.rawUrl = entry.getUrl();
                }
                if (newVersion) {
                    stopWorker(task);
                    deleteFiles(task);
                    task.filePath = buildFilePath(entry);
                    task.totalSize = 0;
                    task.currentSize = 0;
                } else if (task.status == STATUS_SUCCESS && task.filePath != null
                        && new File(task.filePath).exists()) {
                    persist(task);
                    return;
                } else if (isRunningDownloadStrict(task.status)) {
                    persist(task);
                    return;
                } else if (task.status == STATUS_SUCCESS) {
                    task.totalSize = 0;
                    task.currentSize = 0;
                }
            }
            task.status = STATUS_WAITING;
            if (created) {
                insert(task);
            } else {
                persist(task);
            }
        }
        final String key = keyOf(entry);
        notifyReady(key);
        EventBus.getDefault().post(new NewDownloadEvent());
        if (!DownloadEntry.MIME_APK.equalsIgnoreCase(entry.getType()) || entry instanceof AppEntry) {
            EventBus.getDefault().post(new NewDownloadDataEvent(entry));
        }
        schedule();
    }

    /**
     * True when both are app entries and the new one names another version.
     */
    private static boolean isNewVersion(DownloadEntry old, DownloadEntry entry) {
        return old instanceof AppEntry && entry instanceof AppEntry && ((AppEntry) entry).versioncode > 0
                && ((AppEntry) old).versioncode != ((AppEntry) entry).versioncode;
    }

    /**
     * Starts the entry again from the first byte.
     */
    public void reDownload(DownloadEntry entry, DownloadListener listener) {
        if (entry == null) {
            return;
        }
        DownloadTask task;
        synchronized (this) {
            task = queryDownload(entry);
            if (task != null) {
                stopWorker(task);
                deleteFiles(task);
                task.entry = entry;
                task.hidden = false;
                if (!TextUtils.isEmpty(entry.getUrl())) {
                    task.rawUrl = entry.getUrl();
                }
                task.filePath = buildFilePath(entry);
                task.totalSize = 0;
                task.currentSize = 0;
                task.status = STATUS_WAITING;
                persist(task);
            }
        }
        if (task == null) {
            add(entry, listener);
            return;
        }
        addObserver(entry, listener);
        notifyReady(keyOf(entry));
        schedule();
    }

    /**
     * Tries a failed (or paused) task again, keeping what was already downloaded. A finished task
     * is downloaded again.
     */
    public void retry(DownloadEntry entry, DownloadListener listener) {
        DownloadTask task = queryDownload(entry);
        if (task == null) {
            add(entry, listener);
            return;
        }
        if (task.status == STATUS_SUCCESS) {
            // The finished file did not do (it would not install), so it is fetched again.
            reDownload(entry, listener);
            return;
        }
        addObserver(entry, listener);
        if (requeue(task)) {
            notifyReady(keyOf(entry));
            schedule();
        }
    }

    public void resume(DownloadEntry entry, DownloadListener listener) {
        DownloadTask task = queryDownload(entry);
        if (task == null || task.status == STATUS_SUCCESS) {
            add(entry, listener);
            return;
        }
        addObserver(entry, listener);
        if (requeue(task)) {
            notifyResume(keyOf(entry));
            schedule();
        }
    }

    public void pause(DownloadEntry entry) {
        DownloadTask task = queryDownload(entry);
        if (task == null) {
            return;
        }
        if (pauseTask(task)) {
            notifyPause(keyOf(task.entry));
            schedule();
        }
    }

    public void pauseAll() {
        List<DownloadTask> paused = new ArrayList<DownloadTask>();
        synchronized (this) {
            for (DownloadTask task : mDownloads) {
                if (pauseTask(task)) {
                    paused.add(task);
                }
            }
        }
        for (DownloadTask task : paused) {
            notifyPause(keyOf(task.entry));
        }
        postRunningCount();
    }

    /**
     * Queues every paused or failed task again.
     */
    public void continueList() {
        List<DownloadTask> resumed = new ArrayList<DownloadTask>();
        synchronized (this) {
            for (DownloadTask task : mDownloads) {
                if ((task.status == STATUS_PAUSED || task.status == STATUS_FAILED) && requeue(task)) {
                    resumed.add(task);
                }
            }
        }
        for (DownloadTask task : resumed) {
            notifyResume(keyOf(task.entry));
        }
        schedule();
    }

    /**
     * Drops the task and its unfinished file. A finished file is left for the caller.
     */
    public void delete(DownloadEntry entry) {
        DownloadTask task;
        synchronized (this) {
            task = queryDownload(entry);
            if (task == null) {
                return;
            }
            stopWorker(task);
            mDownloads.remove(task);
            new File(task.filePath + ".tmp").delete();
            if (db != null) {
                try {
                    db.delete(task.downloadId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        final String key = keyOf(task.entry);
        final List<DownloadListener> listeners = listenersFor(key);
        synchronized (observers) {
            observers.remove(key);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners) {
                    l.onCancel();
                }
            }
        });
        EventBus.getDefault().post(new DownloadRemoveEvent());
        schedule();
    }

    public synchronized void hideAllCompleted() {
        for (DownloadTask task : mDownloads) {
            if (task.status == STATUS_SUCCESS && !task.hidden) {
                task.hidden = true;
                persist(task);
            }
        }
    }

    public synchronized void hideAllError() {
        for (DownloadTask task : mDownloads) {
            if (task.status == STATUS_FAILED && !task.hidden) {
                task.hidden = true;
                persist(task);
            }
        }
    }

    /**
     * Replaces the stored entry of the task that downloads it (same object or same url), e.g.
     * after its package info was read from the downloaded file.
     */
    public synchronized void updateEntry(DownloadEntry entry) {
        if (entry == null) {
            return;
        }
        for (DownloadTask task : mDownloads) {
            if (task.entry == entry || (!TextUtils.isEmpty(task.rawUrl) && task.rawUrl.equals(entry.getUrl()))) {
                task.entry = entry;
                persist(task);
                return;
            }
        }
    }

    /**
     * Stops every transfer and stores the tasks as paused, ready for the next start.
     */
    public synchronized void onDestroy() {
        for (DownloadTask task : mDownloads) {
            if (isRunningDownloadStrict(task.status)) {
                stopWorker(task);
                task.status = STATUS_PAUSED;
                persist(task);
            }
        }
    }

    // ---------------------------------------------------------------- scheduling

    private synchronized boolean pauseTask(DownloadTask task) {
        if (!isRunningDownloadStrict(task.status)) {
            return false;
        }
        stopWorker(task);
        task.status = STATUS_PAUSED;
        persist(task);
        return true;
    }

    private synchronized boolean requeue(DownloadTask task) {
        if (isRunningDownloadStrict(task.status)) {
            return false;
        }
        task.hidden = false;
        task.status = STATUS_WAITING;
        persist(task);
        return true;
    }

    private int maxRunning() {
        try {
            Context c = context != null ? context : MobileTools.getInstance();
            int max = c != null ? SettingManager.getMaxDownloadNumber(c) : 0;
            return max > 0 ? max : DEFAULT_MAX_RUNNING;
        } catch (Exception e) {
            return DEFAULT_MAX_RUNNING;
        }
    }

    /**
     * Starts waiting tasks, oldest first, while slots are free.
     */
    private void schedule() {
        List<DownloadTask> started = new ArrayList<DownloadTask>();
        synchronized (this) {
            int running = 0;
            List<DownloadTask> waiting = new ArrayList<DownloadTask>();
            for (DownloadTask task : mDownloads) {
                if (task.status == STATUS_RUNNING) {
                    running++;
                } else if (task.status == STATUS_WAITING) {
                    waiting.add(task);
                }
            }
            Collections.sort(waiting, new Comparator<DownloadTask>() {
                @Override
                public int compare(DownloadTask a, DownloadTask b) {
                    return a.timestamp < b.timestamp ? -1 : (a.timestamp == b.timestamp ? 0 : 1);
                }
            });
            int max = maxRunning();
            for (DownloadTask task : waiting) {
                if (running >= max) {
                    break;
                }
                task.status = STATUS_RUNNING;
                Worker worker = new Worker(task);
                task.worker = worker;
                persist(task);
                executor.execute(worker);
                started.add(task);
                running++;
            }
        }
        // The service keeps the process up while tasks run and stops itself once none do.
        Context c = context != null ? context : MobileTools.getInstance();
        if (c != null) {
            c.startService(new Intent(c, DownloadService.class));
        }
        for (DownloadTask task : started) {
            final List<DownloadListener> listeners = listenersFor(keyOf(task.entry));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener l : listeners) {
                        l.onStart();
                    }
                }
            });
        }
        postRunningCount();
    }

    private void stopWorker(DownloadTask task) {
        Worker worker = task.worker;
        if (worker != null) {
            worker.stopped = true;
            task.worker = null;
        }
    }

    private void postRunningCount() {
        EventBus.getDefault().post(new RunningDownloadEvent(queryDownloadCountStrict()));
    }

    /**
     * Transfers one task. It gives up quietly once it is no longer the task's worker (paused,
     * deleted or restarted).
     */
    private class Worker implements Runnable {
        final DownloadTask task;
        volatile boolean stopped;

        Worker(DownloadTask task) {
            this.task = task;
        }

        boolean isCurrent() {
            return !stopped && task.worker == this;
        }

        @Override
        public void run() {
            try {
                boolean done = transfer(this);
                if (done) {
                    onWorkerFinished(this, null);
                } else {
                    synchronized (DownloadManager.this) {
                        persist(task);
                    }
                }
            } catch (Exception e) {
                onWorkerFinished(this, e);
            }
        }
    }

    private boolean transfer(Worker worker) throws IOException {
        DownloadTask task = worker.task;
        String url = task.rawUrl;
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no download url");
        }
        File target = new File(task.filePath);
        File tmp = new File(task.filePath + ".tmp");
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        long start = tmp.exists() ? tmp.length() : 0;
        HttpURLConnection conn = open(url, start);
        try {
            int code = conn.getResponseCode();
            task.finalUrl = conn.getURL().toString();
            boolean append;
            if (code == HttpURLConnection.HTTP_PARTIAL && start > 0) {
                append = true;
            } else if (code >= 200 && code < 300) {
                append = false;
                start = 0;
            } else if (code == 416 && start > 0 && start == task.totalSize) {
                return finishFile(tmp, target, task);
            } else {
                throw new IOException("http " + code);
            }
            long length = contentLength(conn);
            if (length >= 0) {
                task.totalSize = start + length;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp, append);
            long current = start;
            long lastNotify = 0;
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (!worker.isCurrent()) {
                        task.currentSize = current;
                        return false;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    task.currentSize = current;
                    task.isNetDownload = true;
                    long now = System.currentTimeMillis();
                    if (now - lastNotify >= PROGRESS_INTERVAL_MS) {
                        lastNotify = now;
                        notifyProgress(task);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!worker.isCurrent()) {
                return false;
            }
            if (task.totalSize > 0 && current < task.totalSize) {
                throw new IOException("connection closed at " + current + " of " + task.totalSize);
            }
            task.totalSize = current;
            notifyProgress(task);
            return finishFile(tmp, target, task);
        } finally {
            conn.disconnect();
        }
    }

    private boolean finishFile(File tmp, File target, DownloadTask task) throws IOException {
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!tmp.renameTo(target)) {
            throw new IOException("cannot rename " + tmp);
        }
        task.currentSize = target.length();
        task.totalSize = task.currentSize;
        return true;
    }

    private HttpURLConnection open(String url, long start) throws IOException {
        URL current = new URL(url);
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection conn = (HttpURLConnection) current.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                if (TextUtils.isEmpty(location)) {
                    throw new IOException("redirect without location");
                }
                current = new URL(current, location);
                continue;
            }
            return conn;
        }
        throw new IOException("too many redirects");
    }

    private static long contentLength(HttpURLConnection conn) {
        String value = conn.getHeaderField("Content-Length");
        if (value != null) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    private void onWorkerFinished(Worker worker, Exception error) {
        final DownloadTask task = worker.task;
        synchronized (this) {
            if (!worker.isCurrent()) {
                persist(task);
                return;
            }
            task.worker = null;
            task.status = error == null ? STATUS_SUCCESS : STATUS_FAILED;
            persist(task);
        }
        final String key = keyOf(task.entry);
        final List<DownloadListener> listeners = listenersFor(key);
        if (error == null) {
            final String path = task.filePath;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener l : listeners) {
                        l.onComplete(path);
                    }
                    installIfApk(task);
                }
            });
            reportFinish(task, 0, null);
            if (task.isNetDownload) {
                EventBus.getDefault().post(new NetDownloadFinishEvent());
            }
        } else {
            final Exception e = error;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener l : listeners) {
                        l.onError(e);
                    }
                }
            });
            reportFinish(task, 1, error.toString());
        }
        schedule();
    }

    private void reportFinish(DownloadTask task, int errorCode, String error) {
        try {
            PBManager pb = PBManager.getInstance();
            if (error != null) {
                pb.addExcptionMap(task.downloadId, error);
            }
            if (task.finalUrl != null) {
                pb.addFinishUrl(task.downloadId, task.finalUrl);
            }
            pb.collectDownloadFin(task, errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the auto-install setting on, a finished apk is handed to the installer unless the same
     * or a newer version is installed; a package the installer cannot take is offered again.
     */
    private void installIfApk(DownloadTask task) {
        DownloadEntry entry = task.entry;
        if (entry == null || !DownloadEntry.MIME_APK.equalsIgnoreCase(entry.getType())) {
            return;
        }
        try {
            AppEntry app = toAppEntry(entry);
            if (app.isNeedUploadInfo()) {
                // An outside download: its helper reads the file, reports it and installs it.
                new ExternalApkDownloadHelper(app).onDownloadComplete(task.filePath);
                return;
            }
            if (SettingManager.getAutoInstall(context) && LocalPackageManager.getInstance().queryPackageStatus(app) != 100
                    && !SetupHelper.getInstance().installApk(app, task.filePath, true, 1)) {
                DownloadDialogs.show(context, app, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static AppEntry toAppEntry(DownloadEntry entry) {
        if (entry instanceof AppEntry) {
            return (AppEntry) entry;
        }
        AppEntry app = new AppEntry();
        app.appid = String.valueOf(entry.getId());
        app.name = entry.getName();
        app.packagename = entry.getPname();
        app.downloadurl = entry.getUrl();
        return app;
    }

    // ---------------------------------------------------------------- notifications

    private List<DownloadListener> listenersFor(String key) {
        synchronized (observers) {
            CopyOnWriteArrayList<DownloadListener> list = observers.get(key);
            return list != null ? new ArrayList<DownloadListener>(list) : Collections.<DownloadListener>emptyList();
        }
    }

    private void notifyReady(String key) {
        final List<DownloadListener> listeners = listenersFor(key);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners) {
                    l.onReady();
                }
            }
        });
        postRunningCount();
    }

    private void notifyPause(String key) {
        final List<DownloadListener> listeners = listenersFor(key);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners) {
                    l.onPause();
                }
            }
        });
    }

    private void notifyResume(String key) {
        final List<DownloadListener> listeners = listenersFor(key);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners) {
                    l.onResume();
                }
            }
        });
    }

    private void notifyProgress(DownloadTask task) {
        final List<DownloadListener> listeners = listenersFor(keyOf(task.entry));
        if (listeners.isEmpty()) {
            return;
        }
        final long total = task.totalSize;
        final long current = task.currentSize;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners) {
                    l.onProgress(total, current);
                }
            }
        });
    }

    // ---------------------------------------------------------------- tasks and files

    /**
     * Tasks are matched by package name, or by url for entries without one.
     */
    private static String keyOf(DownloadEntry entry) {
        if (entry == null) {
            return "";
        }
        String pname = entry.getPname();
        if (!TextUtils.isEmpty(pname)) {
            return "pkg:" + pname;
        }
        String url = entry.getUrl();
        if (!TextUtils.isEmpty(url)) {
            return "url:" + url;
        }
        return "name:" + entry.getType() + ":" + entry.getName();
    }

    private DownloadTask findByKey(String key) {
        for (DownloadTask task : mDownloads) {
            if (key.equals(keyOf(task.entry))) {
                return task;
            }
        }
        return null;
    }

    private DownloadTask findById(long id) {
        for (DownloadTask task : mDownloads) {
            if (task.downloadId == id) {
                return task;
            }
        }
        return null;
    }

    private DownloadTask newTask(DownloadEntry entry) {
        DownloadTask task = new DownloadTask();
        task.entry = entry;
        task.timestamp = System.currentTimeMillis();
        task.rawUrl = entry.getUrl();
        task.refer = entry instanceof AppEntry ? ((AppEntry) entry).refer : null;
        task.filePath = buildFilePath(entry);
        return task;
    }

    private String buildFilePath(DownloadEntry entry) {
        String type = entry.getType();
        boolean apk = DownloadEntry.MIME_APK.equalsIgnoreCase(type);
        String kind = apk ? "apk" : safeName(TextUtils.isEmpty(type) ? "file" : type);
        String name;
        if (apk && !TextUtils.isEmpty(entry.getPname())) {
            name = entry.getPname();
            if (entry instanceof AppEntry && ((AppEntry) entry).versioncode > 0) {
                name += "_" + ((AppEntry) entry).versioncode;
            }
        } else {
            name = lastSegment(entry.getUrl());
            if (TextUtils.isEmpty(name)) {
                name = entry.getName();
            }
            if (TextUtils.isEmpty(name)) {
                name = "download_" + System.currentTimeMillis();
            }
        }
        name = safeName(name);
        if (apk && !name.toLowerCase().endsWith(".apk")) {
            name += ".apk";
        }
        Context c = context != null ? context : MobileTools.getInstance();
        File dir = c != null ? DownloadPathManager.getInstance(c).getDownloadDir(kind)
                : new File(DownloadPathManager.DOWNLOAD_FOLDER, kind);
        File file = new File(dir, name);
        String key = keyOf(entry);
        for (int i = 1; pathTaken(file.getAbsolutePath(), key); i++) {
            file = new File(dir, i + "_" + name);
        }
        return file.getAbsolutePath();
    }

    private boolean pathTaken(String path, String key) {
        for (DownloadTask task : mDownloads) {
            if (path.equals(task.filePath) && !key.equals(keyOf(task.entry))) {
                return true;
            }
        }
        return false;
    }

    private static String lastSegment(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int hash = url.indexOf('#');
        if (hash >= 0 && hash < end) {
            end = hash;
        }
        String path = url.substring(0, end);
        int slash = path.lastIndexOf('/');
        String segment = slash >= 0 ? path.substring(slash + 1) : path;
        return segment.length() > 0 ? segment : null;
    }

    private static String safeName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    private static void deleteFiles(DownloadTask task) {
        if (task.filePath != null) {
            new File(task.filePath).delete();
            new File(task.filePath + ".tmp").delete();
        }
    }

    private void insert(DownloadTask task) {
        if (db == null) {
            return;
        }
        try {
            task.downloadId = db.insert(toValues(task));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void persist(DownloadTask task) {
        if (db == null) {
            return;
        }
        try {
            if (task.downloadId > 0) {
                db.update(task.downloadId, toValues(task));
            } else {
                task.downloadId = db.insert(toValues(task));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ContentValues toValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        String entryClass = task.entry.getClass().getName();
        String entryJson;
        try {
            entryJson = gson.toJson(task.entry);
        } catch (RuntimeException | StackOverflowError e) {
            // An entry Gson cannot write is stored as the plain app entry it stands for.
            entryClass = AppEntry.class.getName();
            entryJson = gson.toJson(toAppEntry(task.entry));
        }
        values.put(DownloadDb.COL_ENTRY_CLASS, entryClass);
        values.put(DownloadDb.COL_ENTRY_JSON, entryJson);
        values.put(DownloadDb.COL_STATUS, task.status);
        values.put(DownloadDb.COL_TOTAL, task.totalSize);
        values.put(DownloadDb.COL_CURRENT, task.currentSize);
        values.put(DownloadDb.COL_FILE_PATH, task.filePath);
        values.put(DownloadDb.COL_CREATED, task.timestamp);
        values.put(DownloadDb.COL_HIDDEN, task.hidden ? 1 : 0);
        values.put(DownloadDb.COL_RAW_URL, task.rawUrl);
        values.put(DownloadDb.COL_REFER, task.refer);
        values.put(DownloadDb.COL_NET, task.isNetDownload ? 1 : 0);
        return values;
    }

    /**
     * The stored task list.
     */
    private class DownloadDb extends SQLiteOpenHelper {
        static final String TABLE = "downloads";
        static final String COL_ID = "_id";
        static final String COL_ENTRY_CLASS = "entry_class";
        static final String COL_ENTRY_JSON = "entry_json";
        static final String COL_STATUS = "status";
        static final String COL_TOTAL = "total";
        static final String COL_CURRENT = "current";
        static final String COL_FILE_PATH = "file_path";
        static final String COL_CREATED = "created";
        static final String COL_HIDDEN = "hidden";
        static final String COL_RAW_URL = "raw_url";
        static final String COL_REFER = "refer";
        static final String COL_NET = "net";

        DownloadDb(Context context) {
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_ENTRY_CLASS + " TEXT, " + COL_ENTRY_JSON + " TEXT, " + COL_STATUS + " INTEGER, "
                    + COL_TOTAL + " INTEGER, " + COL_CURRENT + " INTEGER, " + COL_FILE_PATH + " TEXT, "
                    + COL_CREATED + " INTEGER, " + COL_HIDDEN + " INTEGER, " + COL_RAW_URL + " TEXT, "
                    + COL_REFER + " TEXT, " + COL_NET + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        long insert(ContentValues values) {
            return getWritableDatabase().insert(TABLE, null, values);
        }

        void update(long id, ContentValues values) {
            getWritableDatabase().update(TABLE, values, COL_ID + "=?", new String[]{String.valueOf(id)});
        }

        void delete(long id) {
            getWritableDatabase().delete(TABLE, COL_ID + "=?", new String[]{String.valueOf(id)});
        }

        List<DownloadTask> loadAll() {
            List<DownloadTask> list = new ArrayList<DownloadTask>();
            Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, COL_CREATED + " ASC");
            try {
                while (c.moveToNext()) {
                    DownloadEntry entry = readEntry(c.getString(c.getColumnIndexOrThrow(COL_ENTRY_CLASS)),
                            c.getString(c.getColumnIndexOrThrow(COL_ENTRY_JSON)));
                    if (entry == null) {
                        continue;
                    }
                    DownloadTask task = new DownloadTask();
                    task.downloadId = c.getLong(c.getColumnIndexOrThrow(COL_ID));
                    task.entry = entry;
                    task.status = c.getInt(c.getColumnIndexOrThrow(COL_STATUS));
                    task.totalSize = c.getLong(c.getColumnIndexOrThrow(COL_TOTAL));
                    task.currentSize = c.getLong(c.getColumnIndexOrThrow(COL_CURRENT));
                    task.filePath = c.getString(c.getColumnIndexOrThrow(COL_FILE_PATH));
                    task.timestamp = c.getLong(c.getColumnIndexOrThrow(COL_CREATED));
                    task.hidden = c.getInt(c.getColumnIndexOrThrow(COL_HIDDEN)) != 0;
                    task.rawUrl = c.getString(c.getColumnIndexOrThrow(COL_RAW_URL));
                    task.refer = c.getString(c.getColumnIndexOrThrow(COL_REFER));
                    task.isNetDownload = c.getInt(c.getColumnIndexOrThrow(COL_NET)) != 0;
                    list.add(task);
                }
            } finally {
                c.close();
            }
            return list;
        }

        private DownloadEntry readEntry(String className, String json) {
            try {
                Class<?> cls = Class.forName(className);
                if (!DownloadEntry.class.isAssignableFrom(cls)) {
                    return null;
                }
                return (DownloadEntry) gson.fromJson(json, cls);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
