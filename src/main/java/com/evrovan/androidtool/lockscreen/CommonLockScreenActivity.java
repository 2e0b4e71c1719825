/*
 * Lock-screen activity that shows over the keyguard with a clock refreshed every minute and one of
 * two panels chosen by the integer "type" extra. Type 1 inflates shortcut tiles (clean, update, an
 * extra tile that may be replaced by a weighted-random promotion, and weather), and type 2 walks a
 * priority queue of ad sources until one fills the container or the recommendation list. Shared
 * state is mHandler, which serialises weather redraws and the clock loop, and newQueue, which
 * requestData drains one entry per attempt as each loader's failure path calls it again. Home or
 * recent-apps presses, any tile click and a ChargeLockStartEvent all finish the screen. Each
 * creation bumps a per-type daily open counter in LockPrefs.
 */
package com.evrovan.androidtool.lockscreen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.ChargeLockPresenter;
import com.evrovan.androidtool.LockItem;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.activity.SettingActivity;
import com.evrovan.androidtool.ad.AdConfig;
import com.evrovan.androidtool.ad.AdConfigManager;
import com.evrovan.androidtool.error.AdError2;
import com.evrovan.androidtool.adimage.AdConstants;
import com.evrovan.androidtool.adimage.expressad.AdLoadCallback;
import com.evrovan.androidtool.adimage.expressad.ExpressAdView;
import com.evrovan.androidtool.adimage.expressad.GdtExpressAd;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.circle.CircleCropTransformation;
import com.evrovan.androidtool.classic.pingback.PBReporter;
import com.evrovan.androidtool.clean.CleanCacheActivity;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.event.ChargeLockStartEvent;
import com.evrovan.androidtool.news.entertain.EntertainDetailsActivity;
import com.evrovan.androidtool.notification.weather.IRequestCallback;
import com.evrovan.androidtool.notification.weather.WeatherNotifyRequest;
import com.evrovan.androidtool.notification.weather.WeatherNotifyUtils;
import com.evrovan.androidtool.notification.weather.WeatherPreference;
import com.evrovan.androidtool.notification.weather.WeatherRequestState;
import com.evrovan.androidtool.receiver.HomeKeyWatcher;
import com.evrovan.androidtool.shortcut.OneKeyCleanAnimationActivity;
import com.evrovan.androidtool.update.AppManageActivity;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.AppUtil;
import com.evrovan.androidtool.util.FileSizeFormatter;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.TransRecyclerView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovan.androidtool.weather.LocationHelper;
import com.evrovan.androidtool.weather.WeatherActivity;
import com.evrovan.androidtool.weather.WeatherInfo;
import com.evrovan.pingbacktool.PingbackSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class CommonLockScreenActivity extends BaseActivity implements
        View.OnClickListener, HomeKeyWatcher.HomeKeyListener {
    /**
     * Read from EXTRA_TYPE in onCreate; 0 means the extra was absent and the activity finishes at
     * once, 1 selects the tool panel and 2 the recommendation/ad panel.
     */
    int type;
    public static final int TYPE_LOCK_TOOL = 1;
    public static final int TYPE_LOCK_REC = 2;

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_REC_ENTITY = "rec_entity";
    /**
     * Used as the page name in pingbacks and as the refer_page/ref_page extra handed to the
     * activities launched from here.
     */
    public static final String PAGE = "common_lock";
    private static final String COMMON_LOCK_REC = "common_lock_rec";

    private LockSlider mSliderView;
    private View mStubView;
    private TransRecyclerView mViewList;
    private FrameLayout mContainer;

    private TextView mViewTime, mViewDate;
    private HomeKeyWatcher mHomeWatcher;

    /**
     * Tool-panel views, assigned only in initTool, so they stay null in type 2 and onClick's
     * identity comparisons simply never match them there.
     */
    private View cleanView, updateView, extView, settingView, weatherView;
    private ImageView extIconView;
    private TextView exTextView, pmTv;

    /**
     * Ad views kept after a successful load so requestTTAd and requestGDTAd can re-attach them
     * instead of loading again while still inside mAdFetchInteral.
     */
    private View ttView;
    private View gdtView = null;

    /**
     * Reuse window for ad views and the recommendation, in milliseconds; set only in type 2 from
     * the config interval given in seconds.
     */
    private long mAdFetchInteral;

    private RecAdapter adapter;

    /**
     * Starts as the serialized item from the intent (may be null) and is replaced by
     * requestRecdata; setData reads it without a null check, so it must be set before setData
     * runs.
     */
    private ChargeLockPresenter.ChargeLockRecResponse.RecItem mRecEntity;

    private static final String TAG = "CommonLockScreenActivit";

    private static final int UPDATE_WEATHER = 1;
    /**
     * 1 * 60 * 1000 = 60,000 ms between clock redraws.
     */
    private static final int PERIOD_UPDATE_DATE_TIME = 1 * 60 * 1000;
    private static final int MSG_UPDATE_DATE_TIME = 2;

    private WeatherNotifyRequest mWNRquest;

    private Context mContext;
    private AdConfig adConfigByKey;
    /**
     * Working queue of ad sources; every poll in requestData removes one entry, so the fallback
     * chain stops once it is empty.
     */
    private Deque<AdConfig.AdSource> newQueue;
    private AdConfig.AdSource adPriority;


    /**
     * The Handler is bound to the thread that constructs the activity, so both messages run
     * setWeather and refreshDateTime there, one at a time.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_WEATHER:
                    // Any exception from setWeather (for example a missing view or a malformed
                    // temperature string) is swallowed so the lock screen keeps running without
                    // the weather panel.
                    try {
                        setWeather();
                    } catch (Exception ex) {
                    }
                    break;
                case MSG_UPDATE_DATE_TIME:
                    refreshDateTime();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Forwards the located coordinates to mWNRquest, whose WeatherCallback then stores the result;
     * mWNRquest is created by initWeatherRequest before getWeather can start a locate.
     */
    LocationHelper.LocationListener mLocGotListener = new LocationHelper.LocationListener() {

        @Override
        public void onLocGot(String latitude, String longitude) {
            mWNRquest.onGotGeoCode(latitude, longitude);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The type is read before any layout is set, so a missing extra finishes without inflating
        // views or sending the show pingback.
        final Intent intent = getIntent();
        type = intent.getIntExtra(EXTRA_TYPE, 0);
        mRecEntity = (ChargeLockPresenter.ChargeLockRecResponse.RecItem) intent.getSerializableExtra(EXTRA_REC_ENTITY);
        if (type == 0) {
            finish();
            return;
        }
        setContentView(R.layout.common_lock_screen, true);
        // These window flags let the activity appear on top of the keyguard without the user
        // unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getStatusBarManager().setStatusBarColor(getResources().getColor(R.color.charge_lock_bg));

        View root = findViewById(R.id.common_lock_layout);
        // The slider is inserted as child 0 of the root's parent, placing it before the content
        // layout in drawing order.
        mSliderView = new LockSlider(this, root);
        ((ViewGroup) root.getParent()).addView(mSliderView, 0);
        settingView = findViewById(R.id.common_lock_setting);
        mViewTime = (TextView) findViewById(R.id.charge_lock_time);
        mViewDate = (TextView) findViewById(R.id.charge_lock_date);

        settingView.setOnClickListener(this);

        // The tool stub is inflated only for type 1, so initTool's lookups and
        // requestCommonLockAdData always see the tool views; initTool runs first because the ad
        // result writes to extView, extIconView and exTextView.
        if (type == TYPE_LOCK_TOOL) {
            ViewStub toolStub = (ViewStub) findViewById(R.id.common_lock_tool_stub);
            toolStub.setLayoutResource(R.layout.layout_common_lock_tool);
            View toolView = toolStub.inflate();
            initTool(toolView);

            requestCommonLockAdData();
        } else if (type == TYPE_LOCK_REC) {
            // Type 2 inflates the message panel instead; the list starts hidden and only setData
            // makes it visible.
            ViewStub recStub = (ViewStub) findViewById(R.id.common_lock_data_stub);
            recStub.setLayoutResource(R.layout.layout_charge_lock_msg_panel);
            mStubView = recStub.inflate();

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            mViewList = mStubView.findViewById(R.id.common_lock_msg_panel);
            mViewList.setLayoutManager(linearLayoutManager);
            // Every list item gets a 3 dp gap below it, converted to pixels with the application
            // instance.
            mViewList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                    outRect.bottom = Utils.dp2px(MobileTools.getInstance(), 3);
                }
            });
            adapter = new RecAdapter();
            mViewList.setAdapter(adapter);

            mViewList.setVisibility(View.GONE);

            // The "report_lock" config supplies status, priority order and the reuse interval used
            // by requestData and the loaders.
            adConfigByKey = AdConfigManager.getInstance().getAdConfig("report_lock");
            newQueue = AdConfig.copyPriority(adConfigByKey.priority);

            // The interval string holds seconds: empty gives 1800 * 1000 = 1,800,000 ms (30
            // minutes), and "600" gives 600,000 ms; a non-numeric string makes parseInt throw here
            // in onCreate.
            if (TextUtils.isEmpty(adConfigByKey.interval)) {
                mAdFetchInteral = 1800 * 1000;
            } else {
                mAdFetchInteral = Integer.parseInt(adConfigByKey.interval) * 1000;
            }
            LogUtil.d(TAG,"mAdFetchInteral = "+mAdFetchInteral);
            // The ad container stays hidden until a loader attaches a view to it.
            mContainer = findViewById(R.id.tt_ad_container);
            mContainer.setVisibility(View.GONE);
            // Starts the ad-source chain; it does nothing unless the config status is "1" and the
            // queue has entries.
            requestData();
        }
        // The home-key watcher and the minute clock run in both panel types.
        initWatcher();
        refreshDateTime();

        Map<String, String> map = new HashMap<>();
        map.put("type", type + "");
        PingbackSender.sendEvent("common_lock_show", map);

        recordCreate();
    }

    /**
     * Keeps a per-type count of openings for the current day: if the stored date is today the
     * count grows by one, otherwise it restarts at 1, and the current time is then saved so the
     * next call can compare. For example, a third opening today stores 3, and the first opening
     * tomorrow stores 1.
     */
    private void recordCreate() {
        if (type == 1) {
            if (DateUtils.isToday(LockPrefs.getToolDate(this))) {
                LockPrefs.setToolCount(this, LockPrefs.getToolCount(this) + 1);
            } else {
                LockPrefs.setToolCount(this, 1);
            }
            LockPrefs.setToolTime(this, System.currentTimeMillis());
        } else if (type == 2) {
            if (DateUtils.isToday(LockPrefs.getRecDate(this))) {
                LockPrefs.setRecCount(this, LockPrefs.getRecCount(this) + 1);
            } else {
                LockPrefs.setRecCount(this, 1);
            }
            LockPrefs.setRecTime(this, System.currentTimeMillis());
        }
    }


    /**
     * Removing every pending message stops refreshDateTime from rescheduling itself and drops any
     * queued weather redraw once the views are gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        uninitWatch();
    }

    /**
     * Builds the single RecBean shown in the list from mRecEntity. The image URL goes into the
     * bean's type field, which ItemHolder.bind later passes to NetworkImageView as the URL, while
     * the item's own type becomes subType. The shown time is stored per item id afterwards. It
     * needs type 2, because mViewList and adapter exist only there.
     */
    private void setData() {
        LockPrefs.clearRecState();
        mViewList.setVisibility(View.VISIBLE);
        ChargeLockPresenter.RecBean recData = new ChargeLockPresenter.RecBean();
        recData.type = mRecEntity.imgUrl;
        recData.title = mRecEntity.title;
        recData.subTitle = mRecEntity.subTitle;
        recData.button = mRecEntity.button;
        recData.msgId = mRecEntity.id;
        recData.subType = mRecEntity.type;
        recData.pkgName = mRecEntity.pkgName;
        showData(recData);
        LockPrefs.saveRecShownTime(mRecEntity.id, System.currentTimeMillis());
    }

    /**
     * Looks up the tool tiles, attaches this activity as their click listener and sets their
     * badges, then starts the weather flow and puts the default label on the extra tile. The clean
     * badge appears when the stored trash size is at least 200 * 1024 * 1024 = 209,715,200 bytes,
     * and the update badge when the update count is positive. weatherView is used without a null
     * check, so the tool layout must contain it.
     */
    private void initTool(View toolView) {
        cleanView = toolView.findViewById(R.id.tool_clean);
        updateView = toolView.findViewById(R.id.tool_update);
        extView = toolView.findViewById(R.id.tool_ext);
        extIconView = extView.findViewById(R.id.tool_ext_icon);
        exTextView = extView.findViewById(R.id.tool_ext_name);
        weatherView = toolView.findViewById(R.id.weather_info_panel);
        pmTv = toolView.findViewById(R.id.notify_air_quality_txt);

        if (cleanView != null) {
            cleanView.setOnClickListener(this);
            TextView cleanSize = toolView.findViewById(R.id.clean_size);
            if (cleanSize != null) {
                long size = PreferenceUtil.getTrashSize(this);
                if (size >= 200 * 1024 * 1024) {
                    cleanSize.setText(FileSizeFormatter.formatSizeWithPrecision(this, size));
                    toolView.findViewById(R.id.clean_tips).setVisibility(View.VISIBLE);
                } else {
                    toolView.findViewById(R.id.clean_tips).setVisibility(View.GONE);
                }
            }
        }
        if (updateView != null) {
            updateView.setOnClickListener(this);
            int num = LocalPackageManager.getInstance().updateNumber;
            if (num > 0) {
                toolView.findViewById(R.id.update_tips).setVisibility(View.VISIBLE);
            } else {
                toolView.findViewById(R.id.update_tips).setVisibility(View.GONE);
            }
        }
        if (extView != null) {
            extView.setOnClickListener(this);
        }
        // initWeatherRequest has to run before getWeather, because the location listener started
        // there forwards to mWNRquest.
        weatherView.setOnClickListener(this);
        initWeatherRequest();
        getWeather();
        initToolExt();
    }

    /**
     * The immersive flags are applied again every time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setUiFeature();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setUiFeature() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Each tile launches its destination, finishes the lock screen, then sends a page pingback
     * named after the tapped tile. A promoted extra tile carries its own listener from showLockAd,
     * so it never reaches this method.
     */
    @Override
    public void onClick(View view) {
        if (view == cleanView) {
            CleanCacheActivity.intent2CleanCache(this);
            finish();
            sendPingback("click_clean");
        } else if (view == updateView) {
            startUpdateActivity();
            finish();
            sendPingback("click_update");
        } else if (view == extView) {
            startCleanAniActivity();
            finish();
            sendPingback("click_speed");
        } else if (view == weatherView) {
            startWeatherAcitivity();
            finish();
            sendPingback("click_weather");
        } else if (view == settingView) {
            Intent intent = new Intent(MobileTools.getInstance(), SettingActivity.class);
            intent.putExtra("back_to_main_tab", true);
            startActivity(intent);
            finish();
            sendPingback("click_setting");
        }
    }

    private void sendPingback(String page) {
        PingbackSender.sendPageEvent(PAGE, page);
    }

    private void sendPingback(String page, Map<String, String> map) {
        PingbackSender.sendPageEventWithParams(PAGE, page, map);
    }

    /**
     * Stamps the result with the current time; getWeather reads that time to decide whether six
     * hours have passed since the last request.
     */
    private WeatherRequestState getWRState(boolean res) {
        WeatherRequestState wr = new WeatherRequestState();
        wr.setLastReqRes(res);
        wr.setLastReqTime(System.currentTimeMillis());
        return wr;
    }


    private void startWeatherAcitivity() {
        Intent it = new Intent(this, WeatherActivity.class);
        it.putExtra("from_lock", true);
        it.putExtra("ref_page", PAGE);
        startActivity(it);
    }

    private void startUpdateActivity() {
        Intent intent = new Intent(this, AppManageActivity.class);
        intent.putExtra("refer_page", PAGE);
        startActivity(intent);
    }

    private void startCleanAniActivity() {
        Intent quickClean = new Intent();
        quickClean.setClass(this, OneKeyCleanAnimationActivity.class);
        quickClean.putExtra("refer_page", PAGE);
        quickClean.putExtra("from_lock", true);
        startActivity(quickClean);
    }

    /**
     * Fills the weather panel from stored preferences and returns the chosen icon resource, or -1
     * when data is incomplete. All four values (current weather, its pm part, today's forecast and
     * the city) must be present; otherwise the message view is hidden and the placeholder shown.
     * The icon is the day or night variant of the mapper entry for currentWeather.img.
     */
    private int setWeather() {

        int resId;
        WeatherInfo.CurrentWeatherInfo currentWeather = WeatherPreference.getCurrentWeathe(this);
        WeatherInfo.WeatherItem todayWeather = WeatherPreference.getTodayWeather(this);
        String curCityName = WeatherPreference.getCurCityName(this);

        if (currentWeather != null && currentWeather.pm != null &&
                todayWeather != null && curCityName != null) {
            setViewVisibility(R.id.notify_weather_msg, View.VISIBLE);
            setViewVisibility(R.id.notify_weather_gone, View.GONE);

            if (WeatherNotifyUtils.isDay()) {
                resId = WeatherIconMapper.lookup(currentWeather.img).dayIcon;
            } else {
                resId = WeatherIconMapper.lookup(currentWeather.img).nightIcon;
            }

            setImageViewResource(resId);

            // The formatted resource must contain a slash: text before it and text after it are
            // bolded separately. For a string such as "30/22", slash is 2, giving spans [0,2) and
            // [3,5), with the slash itself left unstyled.
            String temp = getResources().getString(R.string.weather_celsius_lock, todayWeather.high_temp, todayWeather.low_temp);
            SpannableString spannableString = new SpannableString(temp);
            int slash = temp.indexOf("/");
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, slash,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), slash + 1, temp.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            setTextViewText(R.id.notify_celsius_txt, spannableString);

            setTextViewText(R.id.notify_local_txt, curCityName);

            // The air-quality label is styled only when the aq value is not negative.
            if (String.valueOf(currentWeather.aq) != null && currentWeather.aq >= 0) {
                setViewVisibility(R.id.notify_air_quality_txt, View.VISIBLE);

                // A pm name of four or more characters is replaced with the worst-quality string;
                // the change is made on the in-memory object only.
                if (!TextUtils.isEmpty(currentWeather.pm.name) && currentWeather.pm.name.length() >= 4) {
                    currentWeather.pm.name = getResources().getString(R.string.weather_quality_worst);
                }
                // One colour, chosen from the pm value, is used for both the 0.5 dp rounded border
                // (9 dp radius) and the label text.
                int airColorId = WeatherNotifyUtils.getAirColorRes(currentWeather.pm.value);
                int airColor = getResources().getColor(airColorId);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(Utils.dp2px(this, 9));
                gradientDrawable.setStroke(Utils.dp2px(this, 0.5f), airColor);
                // setBackground exists only from API 16, so older releases fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    pmTv.setBackground(gradientDrawable);
                } else {
                    pmTv.setBackgroundDrawable(gradientDrawable);
                }
                pmTv.setText(currentWeather.pm.name);
                pmTv.setTextColor(airColor);
            }
        } else {
            setViewVisibility(R.id.notify_weather_msg, View.GONE);
            setViewVisibility(R.id.notify_weather_gone, View.VISIBLE);
            resId = -1;
        }
        return resId;
    }


    /**
     * Handles the network weather result. Success needs a current block with pm and a list of at
     * least two entries, and index 1 is stored as today's forecast. A success posts a redraw and
     * records a successful request. A malformed success records failure without redrawing. An
     * error redraws from whatever is already stored and records failure.
     */
    class WeatherCallback implements IRequestCallback {

        @Override
        public void onSucess(Object data) {
            // do nothing
        }

        @Override
        public void onSucess(Object data, Object cityName) {
            WeatherInfo res = (WeatherInfo) data;
            if (res != null && res.current != null && res.current.pm != null && res.list != null && res.list.size() >= 2 && res.list.get(1) != null) {
                // update UI
                WeatherPreference.setCurrentWeather(mContext, res.current);
                WeatherPreference.setTodayWeather(mContext, res.list.get(1));
                WeatherPreference.setCurCityName(mContext, String.valueOf(cityName));
                updateWeather();
                WeatherPreference.setWRState(mContext, getWRState(true));
            } else {
                WeatherPreference.setWRState(mContext, getWRState(false));
            }
        }

        @Override
        public void onError(Object data) {
            updateWeather();
            WeatherPreference.setWRState(mContext, getWRState(false));
        }
    }

    /**
     * Created lazily, so repeated initTool calls keep a single request object and callback.
     */
    private void initWeatherRequest() {
        if (mWNRquest == null) {
            mWNRquest = new WeatherNotifyRequest(new WeatherCallback());
        }
    }

    /**
     * Online, a new location (and thus a new weather request) is started when no request time is
     * stored or the last one is at least 6 * 60 * 60 * 1000 = 21,600,000 ms old. For example, a
     * request 5 hours ago just redraws stored data, while one 7 hours ago locates again. Offline,
     * only the stored data is drawn.
     */
    private void getWeather() {
        if (NetworkUtil.isOnline(getApplicationContext())) {
            WeatherRequestState res = WeatherPreference.getWRState(this);
            long curTime = System.currentTimeMillis();
            long reqTime = res.getLastReqTime();

            // locate again when there is no record or the last request is at least 6 hours old
            if (reqTime == 0) {
                // no record => get location
                LocationHelper.INSTANCE.locate(this, mLocGotListener);
            } else if (curTime - reqTime >= 6 * 60 * 60 * 1000L) {
                LocationHelper.INSTANCE.locate(this, mLocGotListener);
            } else {
                // just show the stored weather info
                updateWeather();
            }
        } else {
            // update UI
            updateWeather();
        }
    }

    // posts a message that refreshes the weather panel
    private void updateWeather() {
        // Routing through mHandler puts setWeather on the handler's thread and inside its
        // try/catch, whichever thread the weather callback arrives on.
        Message msg = Message.obtain();
        msg.what = UPDATE_WEATHER;
        mHandler.sendMessage(msg);
    }

    /**
     * These helpers search the whole content view, so each id has to exist in the inflated layout
     * or the cast or call fails with an exception.
     */
    private void setTextViewText(int res, CharSequence text) {
        TextView tv = (TextView) findViewById(res);
        tv.setText(text);
    }

    private void setImageViewResource(int src) {
        ImageView view = (ImageView) findViewById(R.id.notify_weather_icon);
        view.setImageResource(src);
    }

    private void setViewVisibility(int resId, int visibility) {
        findViewById(resId).setVisibility(visibility);
    }


    /**
     * Sends the click pingback, then chooses the target from mRecEntity.type, not from the tapped
     * item. Type 1 opens app details with the numeric id parsed from idUrl, falling back to 0 when
     * parsing fails, and asks for auto-download. Type 3 opens idUrl in the web page, and any other
     * value opens the entertainment details page. The launches use the application instance, which
     * is why FLAG_ACTIVITY_NEW_TASK is added.
     */
    private void onClickRecommend(LockItem data) {
        sendInfoPb(data, "click");
        if (mRecEntity.type == 1) {
            long appId = 0;
            try {
                appId = Long.parseLong(mRecEntity.idUrl);
            } catch (Exception e) {
            }
            Intent intent = new Intent(MobileTools.getInstance(), AppDetailsActivity.class);
            intent.putExtra("app_id", appId);
            intent.putExtra("refer_page", "common_lock.rec");
            intent.putExtra("auto_download", true);
            intent.putExtra("from_f", "common_lock.rec");
            intent.putExtra("back_to_main_tab", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MobileTools.getInstance().startActivity(intent);
        } else if (mRecEntity.type == 3) {
            startWebActivity("common_lock.rec", mRecEntity.idUrl);
        } else {
            EntertainDetailsActivity.navigationUnlock(MobileTools.getInstance(),
                    mRecEntity.idUrl, 0, PAGE);
        }
    }

    /**
     * The adapter decides whether this adds a row or replaces an existing one; the show pingback
     * is sent either way.
     */
    private void showData(ChargeLockPresenter.RecBean recBean) {
        // add data to show
        adapter.addOrUpdate(recBean);
        sendInfoPb(recBean, "show");
    }

    /**
     * The null check keeps repeated calls from starting a second watcher; it listens through the
     * application instance and reports to this activity.
     */
    public void initWatcher() {
        if (mHomeWatcher == null) {
            mHomeWatcher = new HomeKeyWatcher(MobileTools.getInstance());
            mHomeWatcher.setListener(this);
            mHomeWatcher.start();
        }
    }

    /**
     * The listener is cleared before stopping so no late home-key callback reaches a destroyed
     * activity; the field itself is left set.
     */
    public void uninitWatch() {
        if (mHomeWatcher != null) {
            mHomeWatcher.setListener(null);
            mHomeWatcher.stop();
        }
    }

    /**
     * Leaving through Home or the recent-apps key closes the lock screen rather than leaving it in
     * the back stack.
     */
    @Override
    public void onHomePressed() {
        finish();
    }

    @Override
    public void onRecentappsPressed() {
        finish();
    }

    public void setCurrentTime(String time) {
        mViewTime.setText(time);
    }

    public void setCurrentDate(String date) {
        mViewDate.setText(date);
    }

    /**
     * The "kk" pattern counts hours 1 to 24, so 00:05 formats as "24:05" and is rewritten to
     * "00:05". The date line uses a month, day and weekday pattern. Each call schedules the next
     * one 60,000 ms later, not at the next minute boundary, which keeps the loop running from
     * onCreate until onDestroy clears the handler.
     */
    private void refreshDateTime() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
        String text = sdf.format(d);
        if (text.startsWith("24")) {
            text = "00" + text.substring(2);
        }
        setCurrentTime(text);

        SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日 E");
        setCurrentDate(sdf2.format(d));

        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DATE_TIME, PERIOD_UPDATE_DATE_TIME);
    }

    /**
     * Holds the row views of the recommendation layout; bind tags the row with its item so the
     * click listener set in onCreateViewHolder can recover it.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public NetworkImageView recIcon;
        public TextView recTitle;
        public TextView recContent;
        public View hotTag;
        public TextView showDetail;

        public ItemHolder(View view) {
            super(view);
            itemView = view;
            recIcon = view.findViewById(R.id.rec_icon);
            recTitle = view.findViewById(R.id.rec_title);
            recContent = view.findViewById(R.id.rec_content);
            hotTag = view.findViewById(R.id.news_hot_tag);
            showDetail = view.findViewById(R.id.show_detail);
        }

        public void bind(LockItem data) {
            itemView.setTag(data);
            if (data instanceof ChargeLockPresenter.RecBean) {
                ChargeLockPresenter.RecBean recData = (ChargeLockPresenter.RecBean) data;
                // The bean's type field holds the image URL here, because setData copies imgUrl
                // into it; without a URL only the default and error images are set.
                if (recData.type != null) {
                    recIcon.setImageUrl(recData.type, NetworkRequest.getImageLoader());
                    recIcon.setDefaultImageResId(R.drawable.chg_lock_rec_default);
                    recIcon.setErrorImageResId(R.drawable.chg_lock_rec_default);
                } else {
                    recIcon.setDefaultImageResId(R.drawable.chg_lock_rec_default);
                    recIcon.setErrorImageResId(R.drawable.chg_lock_rec_default);
                }
                recTitle.setText(recData.title);

                // The viewer figure is random on every bind: pre is 4 to 18 and next is 1 to 8, so
                // for example 12 and 3 give "12.3" followed by the fixed suffix, and rebinding the
                // same row shows a new number.
                Random random = new Random();
                int pre = random.nextInt(15) + 4;
                int next = random.nextInt(8) + 1;
                recContent.setText(pre + "." + next + "万人在看");

                // The button text keeps the layout's default unless the item supplies one.
                if (!TextUtils.isEmpty(recData.button)) {
                    showDetail.setText(recData.button);
                }

                // The hot tag is shown only for subType 2.
                if (recData.getSubType() == 2) {
                    hotTag.setVisibility(View.VISIBLE);
                } else {
                    hotTag.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Backs the recommendation list with a LinkedList of LockItems, one row per item type.
     */
    private class RecAdapter extends RecyclerView.Adapter {
        List<LockItem> items = new LinkedList<>();

        public RecAdapter() {
        }

        public Collection<LockItem> getItems() {
            return items;
        }

        /**
         * Finds the first existing item with the same type as the new one and removes it, then
         * appends the new item only when its type is 2. A brand-new item is announced with
         * notifyItemInserted at the last index, while a replacement triggers notifyDataSetChanged
         * because the row moved to the end.
         */
        public void addOrUpdate(LockItem data) {
            int found = 0;
            for (; found < items.size(); ++found) {
                if (items.get(found).isSameType(data)) {
                    break;
                }
            }
            boolean repeatData = false;
            if (found < items.size()) {
                repeatData = true;
            }
            if (repeatData) {
                items.remove(found);
            }
            if (data.getType() == 2) {
                items.add(data);
                if (!repeatData) {
                    notifyItemInserted(items.size() - 1);
                } else {
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view = null;
            // Only view type 2 is inflated, matching addOrUpdate, which only keeps type-2 items;
            // the row background is swapped to this screen's style.
            switch (viewType) {
                case 2:
                    view = LayoutInflater.from(MobileTools.getInstance()).inflate(R.layout.item_charge_lock_rec, parent, false);
                    View root = view.findViewById(R.id.lock_rec_root);
                    root.setBackgroundResource(R.drawable.common_lock_rec_bg);
                    viewHolder = new ItemHolder(view);
                    break;
            }
            // The click handler reads the tag set by bind, so it always sees the item currently
            // bound to the row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LockItem lockItem = (LockItem) v.getTag();
                    onClickRecommend(lockItem);
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((ItemHolder) viewHolder).bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the item's own type value, which is what onCreateViewHolder
            // switches on.
            return items.get(position).getType();
        }
    }


    /**
     * Fetches the promotion list for the extra tile through a cached GET with a 3600 * 1000 ms
     * (one hour) lifetime and no error listener, so a failed request leaves the default label set
     * by initTool. Expired, not-yet-started and already-installed entries are removed first, and
     * one survivor is chosen by weight; an empty result restores the default label.
     */
    private void requestCommonLockAdData() {
        NetworkRequest.getAndCache(AppConstants.lockAdUrl,
                LockAdResponse.class,
                new Response.Listener<LockAdResponse>() {
                    @Override
                    public void onResponse(LockAdResponse response) {
                        Log.e("response", "onResponse: " + response);
                        if (response == null || response.list == null) {
                            return;
                        }
                        filterLockAd(response.list);
                        if (!response.list.isEmpty()) {
                            LockAdResponse.LockAdItem ad = new WeightedAdPicker(response.list).pick();
                            showLockAd(ad);
                        } else {
                            initToolExt();
                        }
                    }
                },
                null,
                3600 * 1000L);
    }

    /**
     * Restores the default label, icon and click listener, so a tap goes back through onClick's
     * extView branch to the clean animation screen.
     */
    private void initToolExt() {
        exTextView.setText("加速");
        extIconView.setImageResource(R.drawable.lock_tool_jiasu);
        extView.setOnClickListener(this);
    }

    /**
     * Times are compared in seconds. An entry is kept only when startTime <= now <= endTime and
     * its package is not installed: with start 1000 and end 2000, now 1500 is kept and 2500
     * removed. The iterator's remove edits the response list in place.
     */
    private void filterLockAd(ArrayList<LockAdResponse.LockAdItem> list) {
        Iterator<LockAdResponse.LockAdItem> it = list.iterator();
        while (it.hasNext()) {
            LockAdResponse.LockAdItem ad = it.next();

            long cur = System.currentTimeMillis() / 1000;
            if (ad.startTime > cur || ad.endTime < cur) {
                it.remove();
                continue;
            }

            if (LocalPackageManager.getInstance().isInstalled(ad.pkgName)) {
                it.remove();
            }
        }
    }


    /**
     * Loads the image with Glide, tied to this activity, and crops it to a circle. When the ready
     * callback has a non-null transition, the icon, title and click action switch to the promotion
     * and a show pingback is sent; with a null transition the default tile is restored.
     */
    private void showLockAd(final LockAdResponse.LockAdItem ad) {
        Glide.with(this).load(ad.imgUrl)
                .transform(new CircleCropTransformation(this))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                            @Nullable Transition<? super Drawable> transition) {
                        if (transition != null) {
                            extIconView.setImageDrawable(resource);
                            exTextView.setText(ad.title);
                            // This listener replaces the one from initTool, so a tap opens the
                            // promotion URL and sends its click pingback instead of going through
                            // onClick.
                            extView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startWebActivity("common_lock.tool", ad.url);
                                    Map<String, String> map = new HashMap<>();
                                    map.put("act_id", ad.id);
                                    sendPingback("lock_tool_ad_click", map);
                                }
                            });
                            sendShowAdPb(ad);
                        } else {
                            initToolExt();
                        }
                    }
                });
    }

    private void sendShowAdPb(LockAdResponse.LockAdItem ad) {
        Map<String, String> map = new HashMap<>();
        map.put("act_id", ad.id);
        PingbackSender.sendEvent("lock_tool_ad_show", map);
    }

    /**
     * Started from the application instance, which needs FLAG_ACTIVITY_NEW_TASK; is_unlock and
     * refer_page travel as extras.
     */
    private void startWebActivity(String from_f, String url) {
        Intent intent = new Intent(MobileTools.getInstance(), WebPushActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("is_unlock", true);
        intent.putExtra("refer_page", from_f);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MobileTools.getInstance().startActivity(intent);
    }

    /**
     * Stores each ad under the running total of weights. Weights 3, 5 and 2 give keys 3, 8 and 10.
     * A zero weight repeats the previous key and replaces that entry.
     */
    public class WeightedAdPicker {
        private TreeMap<Integer, LockAdResponse.LockAdItem> ads = new TreeMap<>();

        public WeightedAdPicker(List<LockAdResponse.LockAdItem> ads) {
            for (LockAdResponse.LockAdItem ad : ads) {
                int low = this.ads.size() == 0 ? 0 : this.ads.lastKey();
                this.ads.put(low + ad.weight, ad);
            }
        }

        /**
         * nextInt(lastKey) gives 0 to total-1, and the first key strictly above it selects the ad.
         * With keys 3, 8 and 10, draws 0-2 pick the first ad, 3-7 the second and 8-9 the third, so
         * the odds follow the weights. The total must be positive or nextInt throws.
         */
        public LockAdResponse.LockAdItem pick() {
            Random r = new Random();
            int bottom = r.nextInt(this.ads.lastKey());
            SortedMap<Integer, LockAdResponse.LockAdItem> tail = this.ads.tailMap(bottom, false);
            return this.ads.get(tail.firstKey());
        }
    }

    /**
     * Finishes this screen when a ChargeLockStartEvent is delivered to it.
     */
    public void onEventMainThread(ChargeLockStartEvent event) {
        finish();
    }

    /**
     * Each recommendation show or click is reported with its sub type and message id under a
     * single event name.
     */
    private void sendInfoPb(LockItem recData, String action) {
        final Map<String, String> map = new HashMap<>();
        map.put("sub_type", Integer.toString(recData.getSubType()));
        map.put("msg_id", recData.getMsgId());
        map.put("action", action);
        PingbackSender.sendEvent(COMMON_LOCK_REC, map);
    }


    /**
     * Takes the next source from newQueue and starts its loader, but only while the config status
     * is "1" and the queue is not empty. Every loader calls back here on empty, error or failure
     * results, so the sources are tried in priority order until one displays something or the
     * queue runs out. Unrecognised sources are skipped by recursing straight to the next entry.
     */
    public void requestData(){
        if (TextUtils.equals(adConfigByKey.status, "1") && newQueue != null && newQueue.size() > 0) {
            adPriority = newQueue.poll();
            if (adPriority == null || TextUtils.equals(adConfigByKey.status, "0")){
                return;
            }
            switch (adPriority) {
                case TT:
                    LogUtil.d("CommonLockScreenActivit","穿山甲非充电锁屏广告请求开始");
                    requestTTAd();
                    break;
                case YY:
                    LogUtil.d("CommonLockScreenActivit","运营非充电锁屏广告请求开始");
                    requestYYAd();
                    break;
                case GDT:
                    LogUtil.d("CommonLockScreenActivit","广点通非充电锁屏广告请求开始");
                    requestGDTAd();
                    break;
                default:
                    requestData();
                    break;
            }
        }
    }

    /**
     * A cached view is re-attached only while less than mAdFetchInteral has passed since the
     * stored time; it is first removed from any old parent, because a View can have only one
     * parent and addView would throw. Otherwise the cache is dropped and a new load starts.
     */
    private void requestGDTAd() {
        if (gdtView == null) {
            LogUtil.d("CommonLockScreenActivit","gdtView is null ,需要请求");
        }
        long time = LockPrefs.getGdtAdTime(MobileTools.getInstance());
        if (gdtView != null &&
                (System.currentTimeMillis() - time) < mAdFetchInteral) {
            LogUtil.d("CommonLockScreenActivit", ((System.currentTimeMillis() - time) / 1000) + "   数据小于时间间隔 " +
                    mAdFetchInteral + " ,直接展示");
            mContainer.removeAllViews();
            if (gdtView.getParent() != null) {
                ((ViewGroup) gdtView.getParent()).removeView(gdtView);
            }
            mContainer.addView(gdtView);
            mContainer.setVisibility(View.VISIBLE);
        } else {
            gdtView = null;
            getGDTAd();
        }
    }
    /**
     * On a non-null view the time is stored, the view replaces the container's contents, the
     * container is shown and the recommendation list hidden; a null view, an error or a failure
     * moves on to the next source through requestData.
     */
    private void getGDTAd() {
        new GdtExpressAd(this, mContainer, AdConstants.CleanScene.clean_lock_common.getValue()).load(new AdLoadCallback<View>() {
            @Override
            public void onSuccess(int type, View view) {
                if (view == null) {
                    Log.e(TAG, "充电锁屏页获取GDT广告返回空");
                    requestData();
                    return;
                }
                LogUtil.d(TAG, "充电锁屏页请求 GDT 广告: 成功");

                long time = System.currentTimeMillis();
                LockPrefs.saveAdTime(MobileTools.getInstance(), time);
                gdtView = view;
                mContainer.removeAllViews();
                mContainer.addView(gdtView);
                mContainer.setVisibility(View.VISIBLE);

                if (mViewList != null) {
                    mViewList.setVisibility(View.GONE);
                }
                PBReporter.bigImgAdRequestCompleted(1, 0, 0, 0, AdConstants.CleanScene.clean_lock_common.getValue());
            }

            @Override
            public void onError(int type, AdError2 error) {
                LogUtil.d(TAG, "充电锁屏页请求 GDT 广告: 错误" + error.getMessage());
                requestData();
            }

            @Override
            public void onFailure(int type, String message) {
                LogUtil.d(TAG, "充电锁屏页请求 GDT 广告: 失败" + message);
                requestData();
            }
        });
    }


    /**
     * Same reuse rule as requestGDTAd, timed from LockPrefs.getAdTime, the value that getTTAd,
     * getGDTAd and requestRecdata all write.
     */
    private void requestTTAd() {
        if (ttView != null &&
                ((System.currentTimeMillis() - LockPrefs.getAdTime(this)) < mAdFetchInteral)) {
            mContainer.removeAllViews();
            if (ttView.getParent() != null) {
                ((ViewGroup) ttView.getParent()).removeView(ttView);
            }
            mContainer.addView(ttView);
            mContainer.setVisibility(View.VISIBLE);
        } else {
            ttView = null;
            getTTAd();
        }
    }

    /**
     * On success the time is saved and the view placed in the container, hiding the list; a null
     * view, an error or a failure hands over to requestData for the next source.
     */
    private void getTTAd() {
        new ExpressAdView(this, mContainer, AdConstants.CleanScene.clean_lock_common.getValue()).load(new AdLoadCallback<View>() {

            @Override
            public void onSuccess(int type, View view) {

                if (view == null) {
                    Log.e(TAG, "非充电锁屏页获取穿山甲广告返回空");
                    requestData();
                    return;
                }
                LogUtil.d(TAG, "非充电锁屏页请求 穿山甲 广告: 成功");

                long time = System.currentTimeMillis();
                LockPrefs.saveAdTime(MobileTools.getInstance(), time);
                ttView = view;

                if (mContainer != null) {
                    mContainer.removeAllViews();
                    mContainer.addView(view);
                    mContainer.setVisibility(View.VISIBLE);
                }
                if (mViewList != null) {
                    mViewList.setVisibility(View.GONE);
                }
                PBReporter.bigImgAdRequestCompleted(1, 0, 0, AdConstants.CleanScene.clean_lock_common.getValue());
            }

            @Override
            public void onError(int type, AdError2 error) {
                LogUtil.d(TAG, "非充电锁屏页请求 穿山甲 广告: 错误" + error.getMessage());
                requestData();
            }

            @Override
            public void onFailure(int type, String message) {
                LogUtil.d(TAG, "非充电锁屏页请求 穿山甲广告: 失败" + message);
                requestData();
            }
        });
    }

    /**
     * An item already held (from the intent or an earlier fetch) is shown directly while the last
     * ad time is within mAdFetchInteral; otherwise a fresh list is requested.
     */
    private void requestYYAd() {
        long lastTime = LockPrefs.getAdTime(MobileTools.getInstance());
        if (mRecEntity != null && (System.currentTimeMillis() - lastTime) < mAdFetchInteral) {
            setData();
        } else {
            requestRecdata();
        }
    }

    /**
     * Takes the first item that passes every filter: its package is not installed, it was not
     * chosen within the last 7 * 86400 * 1000 = 604,800,000 ms, the current time lies strictly
     * inside its use window (given in seconds, times 1000), and its title and subtitle are
     * non-empty. An item chosen 3 days ago is skipped, and one chosen 8 days ago can be used. The
     * choice time is then stored, the item shown and the shared ad time saved. An empty list, no
     * match or a network error falls through to requestData.
     */
    private void requestRecdata() {
        mRecEntity = null;
        NetworkRequest.get(AppConstants.lockRecUrl,
                ChargeLockPresenter.ChargeLockRecResponse.class,
                new Response.Listener<ChargeLockPresenter.ChargeLockRecResponse>() {
                    @Override
                    public void onResponse(ChargeLockPresenter.ChargeLockRecResponse data) {
                        if (data == null || data.list == null || data.list.size() <= 0) {
                            requestData();
                            return;
                        }

                        long now = System.currentTimeMillis();
                        for (ChargeLockPresenter.ChargeLockRecResponse.RecItem item : data.list) {
                            if (!TextUtils.isEmpty(item.pkgName) && AppUtil.isAppInstalled(MobileTools.getInstance(), item.pkgName)) {
                                continue;
                            }
                            long updateTime = ChargeLockPresenter.RecStore.getUpdateTime(item.id);
                            // 7 * 86400 * 1000 is 604,800,000 and fits in an int, so the
                            // comparison with the long difference is exact.
                            if ((now - updateTime) <= 7 * 86400 * 1000) {
                                continue;
                            }
                            long start = item.useStart * 1000L;
                            long end = item.useEnd * 1000L;
                            if (now <= start || now >= end) {
                                continue;
                            }
                            if (TextUtils.isEmpty(item.title) || TextUtils.isEmpty(item.subTitle)) {
                                continue;
                            }
                            mRecEntity = item;
                            break;
                        }
                        if (mRecEntity == null) {
                            requestData();
                            return;
                        }
                        ChargeLockPresenter.RecStore.saveUpdateTime(mRecEntity.id, now);
                        setData();
                        LockPrefs.saveAdTime(MobileTools.getInstance(), now);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.d(TAG, "运营非充电锁屏广告请求失败 onErrorResponse " + error.getMessage());
                        requestData();
                    }
                }, false);
    }

}
