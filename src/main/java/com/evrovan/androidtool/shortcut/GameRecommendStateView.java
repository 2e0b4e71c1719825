/*
 * Renders a circular button for one recommended app that mirrors the app's download and install
 * state and acts on it when tapped. setAppEntry binds the entry, creates an observer and calls
 * refreshStatus, which maps DownloadManager's status code to one of five drawing states. Download
 * callbacks then move the state directly, and onDraw paints either a progress ring with a
 * percentage or a state icon. The view listens on the default EventBus for install results and
 * download removals. It registers on creation and when entering the install state, and unregisters
 * on rebind, after install status 1 and on detach.
 */
package com.evrovan.androidtool.shortcut;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.downloads.DownloadObserver;
import com.evrovan.androidtool.event.ApkInstallEvent;
import com.evrovan.androidtool.event.DownloadRemoveEvent;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.AppInstallHelper;
import com.evrovan.androidtool.util.SetupHelper;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.AppEntryObserver;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class GameRecommendStateView extends View implements View.OnClickListener, DownloadObserver{
    protected LocalPackageManager localPackageManager;
    protected DownloadManager downloadManager;
    private Paint paint;
    private Paint textPaint;
    private float strokeWidth;
    /**
     * Drawing state: 0 add icon, 1 pause icon, 2 progress ring, 3 fail icon, 4 install icon.
     */
    private int viewStatus = 0;
    private AppEntry entry;
    /**
     * Download fraction from 0 to 1, drawn only in state 2.
     */
    private float progress;
    private Context context;
    private float density;
    /**
     * Download file path used to match install events; an empty value makes getFileName query
     * again.
     */
    private String cachedFileName;
    protected AppEntryObserver entryObserver;


    public GameRecommendStateView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public GameRecommendStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GameRecommendStateView(Context context) {
        super(context);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GameRecommendStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setAppEntry(AppEntry entry) {
        this.entry = entry;
        // The bus registration from initView is dropped here and is restored only if the new entry
        // reaches state 4.
        unregisterEventBus();
        if (downloadManager == null) {
            downloadManager = DownloadManager.getInstance();
        }
        if (localPackageManager == null) {
            localPackageManager = LocalPackageManager.getInstance();
        }
        if (entryObserver != null && !isCurrentEntry(entryObserver.getAppEntry())) {  // current observer is not the same entry
            downloadManager.removeObserver(entryObserver.getAppEntry(), entryObserver);
            entryObserver = null;
        }
        // A new observer is made on every call, even for the same entry; the old one is removed
        // from DownloadManager only when it belonged to another entry.
        entryObserver = new AppEntryObserver(this.entry, this);

        refreshStatus();
        setOnClickListener(this);
    }

    public void refreshStatus() {
        // Needs setAppEntry to have run, since downloadManager and entryObserver are assigned
        // there; the observer is attached only while a download is running.
        int status = downloadManager.queryDownloadStatus(entry);
        if (DownloadManager.isRunningDownloadStrict(status)) {
            downloadManager.addObserver(entry, entryObserver);
        }
        // Codes not listed fall back to state 0; e.g. 101 and 102 both give the progress ring, 104
        // and 111 the fail icon, and 110 the install icon.
        int viewStatus = 0;
        switch (status) {
            case 100:
                viewStatus = 0;
                break;
            case 101:
                viewStatus = 2;
                break;
            case 102:
                viewStatus = 2;
                break;
            case 103:
                viewStatus = 1;
                break;
            case 104:
                viewStatus = 3;
                break;
            case 110:
                viewStatus = 4;
                break;
            case 111:
                viewStatus = 3;
                break;
            case 121:
                viewStatus = 0;
                break;
        }
        setViewStatus(viewStatus);
    }

    private void setViewStatus(int status) {
        viewStatus = status;
        // Entering the install state subscribes to the bus so the matching ApkInstallEvent can
        // block and restore taps.
        if (viewStatus == 4) {
            registerEventBus();
        }
        invalidate();
    }

    private void initView(Context context) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        strokeWidth = Utils.dp2px(context,2);
        this.context = context;
        density = getResources().getDisplayMetrics().density;
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(density * 7);
        paint.setTextSize(density * 12);
        registerEventBus();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The oval below uses width on both axes, so the drawing expects a square view; left is
        // its horizontal center.
        int left = (width - 1) / 2;
        Utils.dp2px(context, 11);
        int radius2 =  Utils.dp2px(context, 2);
        paint.setStrokeWidth(radius2);
        if (viewStatus == 2) {
            paint.setStyle(Paint.Style.STROKE);
            // A 40% alpha full circle forms the track, then an opaque arc sweeps clockwise from
            // the top by progress * 360 degrees; insetting the oval by half the stroke keeps the
            // stroke inside the view.
            paint.setAlpha((int)(255 * 0.4f));
            RectF oval = new RectF(radius2 / 2, radius2 / 2, width - radius2 / 2, width - radius2 / 2);
            canvas.drawArc(oval, -90, 360, false, paint);
            paint.setAlpha(255);
            canvas.drawArc(oval, -90, progress * 360, false, paint);
            paint.setStrokeWidth(strokeWidth);
            // The percentage is truncated, e.g. 0.427 gives "42"; the number is shifted left of
            // center by the stroke width so the smaller % drawn with textPaint follows it.
            String p = "" + (int) (progress * 100);
            int pTextWidth = (int) paint.measureText(p, 0, p.length());
            paint.setStyle(Paint.Style.FILL);
            float pTextLeft = left - pTextWidth / 2 - radius2;
            // Subtracting half of ascent plus descent from the middle centers the digits
            // vertically.
            float pTestBaseline = height / 2f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(p, pTextLeft, pTestBaseline, paint);
            String percentSign = "%";
            canvas.drawText(percentSign, pTextLeft + pTextWidth, pTestBaseline, textPaint);
        } else {
            int drawableId = R.drawable.game_recommend_add;
            switch (viewStatus) {
                case 1:
                    drawableId = R.drawable.game_recommend_pause;
                    break;
                case 3:
                    drawableId = R.drawable.game_recommend_fail;
                    break;
                case 4:
                    drawableId = R.drawable.game_recommend_install;
                    break;
            }
            Drawable iv = getResources().getDrawable(drawableId);
            // Icons fill a height-by-height square at the top-left, then an opaque full ring is
            // drawn over them.
            iv.setBounds(0, 0, height, height);
            iv.draw(canvas);
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.STROKE);
            RectF oval = new RectF(radius2 / 2, radius2 / 2, width - radius2 / 2, width - radius2 / 2);
            canvas.drawArc(oval, -90, 360, false, paint);
        }
        super.onDraw(canvas);
    }

    private boolean isCurrentEntry(AppEntry entry) {
        return this.entry != null && this.entry.equals(entry);
    }

    public void setProgress(int progress) {
        this.progress = progress / 100f;
        invalidate();
    }

    @Override
    public void onDownloadStart(final AppEntry entry) {
        // Each callback ignores other entries and only switches the drawing state: start, resume,
        // continue and progress give 2, pause gives 1, error and cancel give 3, success gives 4.
        if (!isCurrentEntry(entry))
            return;
        setViewStatus(2);
    }

    @Override
    public void onDownloadResume(final AppEntry entry) {
        if (!isCurrentEntry(entry))
            return;
        setViewStatus(2);
    }

    @Override
    public void onDownloadPause(final AppEntry entry) {
        if (!isCurrentEntry(entry))
            return;
        setViewStatus(1);
    }

    @Override
    public void onDownloadContinue(final AppEntry entry) {
        if (!isCurrentEntry(entry))
            return;
        setViewStatus(2);
    }

    @Override
    public void onDownloadProgress(final AppEntry entry, final long total, final long soFar) {
        if (!isCurrentEntry(entry))
            return;
        // The division is in float, so a total of 0 yields a non-finite fraction rather than an
        // exception.
        progress = soFar * 1.0f / total;
        setViewStatus(2);
    }

    @Override
    public void onDownloadSuccess(final AppEntry entry, String path) {
        if (!isCurrentEntry(entry))
            return;
        setViewStatus(4);
    }

    @Override
    public void onDownloadError(final AppEntry entry, Exception exception) {
        if (!isCurrentEntry(entry))
            return;
        setViewStatus(3);
    }

    @Override
    public void onDownloadCancel(AppEntry entry) {
        if (!isCurrentEntry(entry))
            return;
        setViewStatus(3);
    }

    @Override
    public void onClick(View v) {
        // Every tap adds the package to the stored set of clicked packages, whatever the status.
        HashSet<String> installApp = RecommendClickPrefs.getClickedPackages(context);
        if (installApp == null) {
            installApp = new HashSet<String>();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", entry.appid);
        if (!TextUtils.isEmpty(entry.gifIcon)) {
            params.put("icon","gif");
        }
        PingbackSender.sendEvent("game_ins_recommend_item_click", params);
        installApp.add(entry.packagename);
        RecommendClickPrefs.saveClickedPackages(context, installApp);
        // The status is queried again rather than read from viewStatus, so the action follows
        // DownloadManager even if the drawing lags.
        switch (downloadManager.queryDownloadStatus(entry)) {
            case 104:
                downloadManager.retry(entry, entryObserver);
                break;
            case 103:
                downloadManager.resume(entry, entryObserver);
                break;
            case 101:
                downloadManager.pause(entry);
                break;
            case 102:
                downloadManager.pause(entry);
                break;
            case 110:
                DownloadManager.DownloadTask info = downloadManager.queryDownload(entry);
                // When SetupHelper.install returns false, AppInstallHelper is tried; when no task
                // is found, nothing happens.
                if (info != null
                        && !SetupHelper.getInstance().install(entry, info.filePath, true, 0)) {
                    AppInstallHelper.install(context,
                            entry, entryObserver);
                }
                break;
            default:
                // Any existing registration of this observer is removed before a fresh download is
                // added with it.
                downloadManager.removeObserver(entry, entryObserver);
                downloadManager.add(entry, entryObserver);
                break;
        }
    }

    public void onEventMainThread(ApkInstallEvent event) {
        // Events are matched by the downloaded file path from getFileName, not by the entry.
        if (event != null && event.mFileName.equals(getFileName())) {
            switch (event.mStatus) {
                // Status 0 shows a toast and blocks taps during install; 1 leaves the bus and
                // restores taps; 2 shows a failure toast and restores taps; any other status just
                // restores taps.
                case 0:
                    Utils.showToast(context, entry.name + "正在安装...", 0);
                    setClickable(false);
                    break;
                case 1:
                    unregisterEventBus();
                    setClickable(true);
                    break;
                case 2:
                    Utils.showToast(context, entry.name + "安装失败", 0);
                    setClickable(true);
                    break;
                default:
                    setClickable(true);
                    break;
            }
        }
    }

    public void onEventMainThread(DownloadRemoveEvent event) {
        refreshStatus();
    }

    /**
     * The isRegistered checks matter because the default EventBus rejects registering the same
     * subscriber twice; clearing cachedFileName forces the path to be looked up again.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        cachedFileName = "";
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        cachedFileName = "";
    }

    private String getFileName() {
        // An empty result is not kept as found, so the lookup repeats on each call until
        // DownloadManager has a task for the entry.
        if (cachedFileName == null || cachedFileName.length() == 0) {
            DownloadManager.DownloadTask info = null;
            if (downloadManager != null && entry != null)
                info = downloadManager.queryDownload(entry);
            cachedFileName = info != null ? info.filePath : "";
        }
        return cachedFileName;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the bus from holding and calling a view that has left the
        // window.
        unregisterEventBus();
    }
}
