/*
 * Builds a screen for one package: its icon, a formatted trash size that leads to cache cleaning,
 * a server list of up to eight recommended apps that are not installed, an optional red-envelope
 * banner, and several ad slots in the header. `open` packs the package name, app name and id into
 * the intent, and `initView` reads them back before `requestData` fetches the list, filters it and
 * hands it to `SetupRecAdapter`. `handleAllAdType` must run before `requestImageAd`: it uses the
 * `AdLoadManager` priority queue to choose which containers receive which ad source, and the load
 * callbacks then fill those containers. Scroll callbacks share the view fields and flags to
 * recolor the top bar, send impression and exposure reports, and fire the red-envelope pingback
 * once.
 */
package com.evrovan.androidtool.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.ad.AdConfig;
import com.evrovan.androidtool.adimage.AdActionInfo;
import com.evrovan.androidtool.adimage.AdCallback;
import com.evrovan.androidtool.adimage.AdClickListener;
import com.evrovan.androidtool.adimage.AdConstants;
import com.evrovan.androidtool.adimage.AdLoadError;
import com.evrovan.androidtool.adimage.AdLoadManager;
import com.evrovan.androidtool.adimage.model.AdAppEntry;
import com.evrovan.androidtool.adimage.model.AdImageModel;
import com.evrovan.androidtool.adimage.view.QdBigAdView;
import com.evrovan.androidtool.error.AdError2;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.classic.pingback.PBReporter;
import com.evrovan.androidtool.clean.CleanCacheActivity;
import com.evrovan.androidtool.clean.CleanSizeFormatter;
import com.evrovan.androidtool.details.AppDetailItem;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.details.AppDetailsResponse2;
import com.evrovan.androidtool.home.DownloadProgressView;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.receiver.HomeKeyWatcher;
import com.evrovan.androidtool.redenvelope.RedEnvelopesDetailActivity;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.setup.AppRecInfo;
import com.evrovan.androidtool.setup.SetupRecorder;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.AppInstallUtil;
import com.evrovan.androidtool.util.HtmlTextUtil;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PercentController;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.RoundCornerTransform;
import com.evrovan.androidtool.util.ScreenUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.AppStateButton;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.yyb.YybRequests;
import com.evrovan.pingbacktool.PingbackSender;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetupRecOtherActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,AdClickListener {

    /**
     * Used as the event group for every `PingbackSender.send` call in this class.
     */
    private static final String TAG = "SetupRecOtherActivity";

    /**
     * Intent extra keys shared by `open` and `initView`.
     */
    private static final String APPID = "appid";
    private static final String NAME = "name";
    private static final String PNAME = "pkgname";

    /**
     * Created in `onCreate` before `handleAllAdType` reads its priority queue. It also receives
     * the two third-party containers as top and bottom targets.
     */
    private AdLoadManager reportAdManager;

    public TextView noDateTag;
    public View complete;
    public View open;
    public ImageView icon;
    public TextView name;

    private String pkgName = null;
    private String aid = null;
    /**
     * Counts the `QdBigAdView`s added by `handleRequestData`. `onScroll` uses it as the loop bound
     * over `mQdBigAdViewList`, so it must grow in step with that list.
     */
    private int qidianAdCount = 0;
    private HomeKeyWatcher homeWatcher;
    /**
     * Set after the first red-envelope pingback so that `onScroll` sends it only once per activity
     * instance.
     */
    private boolean bRedEntrancePbSend;
    /**
     * Tracks the current top-bar state so `toggleTopbar` repaints only when the state actually
     * changes.
     */
    private boolean isTopbarShown;
    private View topBar;
    public ListView list;
    /**
     * Holds the filtered recommendation rows. It is created in `initView` and filled when the
     * network response arrives.
     */
    private SetupRecAdapter mAdapter;
    private View mHeader;
    /**
     * Starts as the container inside the inflated list header. `handleAllAdType` later looks it up
     * again by the same id from the activity view tree.
     */
    private ViewGroup qdContainer;
    // 第一个广告
    private View divider_before1;
    private ViewGroup ad_before1;

    /**
     * Both containers stay null unless `handleAllAdType` assigns them one of the four slot
     * containers from the priority queue order.
     */
    private ViewGroup ttContainer,gdtContainer; //存放 头条，或者广点通的容器
    private View ttView ;//头条的 view
    /**
     * Set by the load callbacks. `handleErrorState` hides the top dividers only while both flags
     * are still false.
     */
    private boolean bTTAdSucceed,bQDAdSucceed;// 头条、奇点广告是否请求成功 true 成功

    // 第二个广告（位置上）
    private View divider_before2;
    private ViewGroup ad_before2;
    // 第三个广告
    private View divider_after1;
    private ViewGroup ad_after1;
    // 第四个广告（位置下）
    private View divider_after2;
    private ViewGroup ad_after2;

    private boolean bigCardShowed;

    /**
     * One entry per ad view added by `handleRequestData`. Each index matches a loop index in
     * `onScroll` below `qidianAdCount`.
     */
    private List<QdBigAdView> mQdBigAdViewList = new ArrayList<QdBigAdView>();

    /**
     * 已曝光的列表位置，供 PercentController 比对使用
     */
    List<Integer> visibleList = new ArrayList<>();

    /**
     * Convenience overload that unpacks an `AppRecInfo` into the extras below.
     */
    public static void open(Context ctx, AppRecInfo info) {
        open(ctx, info.pkgName, info.name, info.appId);
    }

    /**
     * A non-Activity context has no task to start into, so `FLAG_ACTIVITY_NEW_TASK` is added in
     * that case. The id is stored as a String, e.g. 12345 becomes "12345", which is why
     * `requestData` tests it with `TextUtils.isEmpty`.
     */
    public static void open(Context ctx, String pkgName, String appName, long aid) {
        Intent intent = new Intent(ctx, SetupRecOtherActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PNAME, pkgName);
        intent.putExtra(NAME, appName);
        intent.putExtra(APPID, String.valueOf(aid));
        ctx.startActivity(intent);
    }

    /**
     * Equals the top-bar dimension plus the status bar height on KitKat and later, because from
     * then on content can draw under a translucent status bar.
     */
    private int titleBarHeight;
    private View shadow;
    /**
     * Order matters here. `initView` reads the intent extras and creates the adapter that
     * `requestData` needs. `reportAdManager` must exist before `handleAllAdType` asks it for the
     * priority queue. The containers chosen there must be set before `requestImageAd` delivers
     * views into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_setup_rec_other,true);

        setDragToExit(true);

        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.report_top_bar_height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBarHeight += ScreenUtil.getStatusBarHeight(getApplicationContext());
        }
        initView();
        initHomeListener();
        requestData();

        View statusBarSlot = findViewById(R.id.status_bar);
        if (statusBarSlot != null)
            getStatusBarManager().setStatusBarView(statusBarSlot);
        getStatusBarManager().setStatusBarColor(0);
        getStatusBarManager().setLightMode(true);
        reportAdManager = new AdLoadManager(this, AdConstants.CleanScene.clean_setup_other);

        // 初始化广告容器，并处理广告顺序问题
        handleAllAdType();

        // 请求广告位
        requestImageAd();

        // Stretches the banner to the full screen width in pixels so the loaded image spans the
        // screen.
        ImageView redEnvelopeView = ((ImageView)findViewById(R.id.image_red_envelope));
        ViewGroup.LayoutParams imgViewLayoutParma = redEnvelopeView.getLayoutParams();
        imgViewLayoutParma.width = getResources().getDisplayMetrics().widthPixels;
        redEnvelopeView.setLayoutParams(imgViewLayoutParma);

        String redpacketImageUrl = ServerConfig.getConfigRedPacketImageUrl(this);
        // The banner and its divider appear only when the server config gives a URL and the
        // preference time check allows it. Otherwise both are removed from layout with `GONE`.
        if(!TextUtils.isEmpty(redpacketImageUrl)&&PreferenceUtil.checkLastShowRedpacketPageTime(this)){
            Glide.with(SetupRecOtherActivity.this).load(redpacketImageUrl).into(redEnvelopeView);
            redEnvelopeView.setVisibility(View.VISIBLE);
            findViewById(R.id.divider2).setVisibility(View.VISIBLE);
        }else {
            redEnvelopeView.setVisibility(View.GONE);
            findViewById(R.id.divider2).setVisibility(View.GONE);
        }

        redEnvelopeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetupRecOtherActivity.this, RedEnvelopesDetailActivity.class);
                startActivity(intent);
                PBReporter.sendRelativePingback(3);
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        // Reports that the page was shown. The banner click above uses code 3, the cleaning
        // buttons use 2, and the first visible banner in `onScroll` uses 1.
        PBReporter.sendRelativePingback(0);
    }


    private void requestImageAd(){
        // Every result arrives through these callbacks. List ads go to `qdContainer`, while the
        // other two sources report their views or visibility separately.
        reportAdManager.loadAds(AdConstants.CleanScene.clean_setup_other,new AdCallback() {

            @Override
            public void onListLoaded(List<AdAppEntry> list) {
                LogUtil.d("advertise_new","请求奇点广告: 成功" + list.size());
                // The flag is set before the UI post, so an error callback that runs in the
                // meantime already sees the success.
                bQDAdSucceed = true;
                // The views in `handleRequestData` are built and added on the UI thread, whatever
                // thread delivered the list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleRequestData(list);
                    }
                });

            }

            @Override
            public void onError(AdError2 error, int sid) {
                LogUtil.d("advertise_new","请求头条（穿山甲）广告: 错误" + error.getMessage());

                // Both failure paths share `handleErrorState`, which acts only when neither list
                // ads nor the big-card view has succeeded.
                handleErrorState();
            }

            @Override
            public void onFailure(String msg, int errCode) {
                LogUtil.d("advertise_new"," 请求 穿山甲 广告: 失败" + msg);
                handleErrorState();
            }

            @Override
            public void onBigCardView(View view) {
                LogUtil.d("advertise_new"," 请求 穿山甲 广告: 成功");
                bTTAdSucceed = true;
                // `ttContainer` is null when the priority queue gave that source no slot. The view
                // is then only kept in `ttView`.
                if(ttContainer!=null){
                    ttContainer.removeAllViews();
                    ttContainer.addView(view);
                    ttContainer.setVisibility(View.VISIBLE);
                }
                ttView = view;
            }

            @Override
            public void onGdtCardView(View view) {

                LogUtil.d("advertise_new","请求 广点通 广告: 成功");

                // Only shows the container. The ad view itself is not added here; the manager was
                // given `gdtContainer` as its bottom container in `handleAllAdType`.
                gdtContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs the view changes on the UI thread because it can be called from the ad callbacks.
     * Nothing here shows the dividers again if a later load succeeds.
     */
    public void handleErrorState(){

        if(!bQDAdSucceed&&!bTTAdSucceed){  //奇点广告 和 穿山甲 广告 都请求失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 并隐藏顶部广告分割线
                    findViewById(R.id.divider_before1).setVisibility(View.GONE);
                    findViewById(R.id.divider_after1).setVisibility(View.GONE);
                }
            });
        }

    }


    /**
     * Each ad becomes an 8 dp divider followed by a `QdBigAdView`, so two ads add four children to
     * `qdContainer`. The ad views also call back `onAdClick` on this activity.
     */
    private void handleRequestData(List<AdAppEntry> list) {
        LogUtil.d("advertise_new", "handleRequestData :" + list.size());

        // Cleared at the start and set again only after the loop has added every ad.
        bigCardShowed = false;
        if (list == null) {
            return;
        }
        int index = 0;
        for (AdAppEntry c : list) {

            int marginLeft = getPixelDimen(10);
            int marginTop = getPixelDimen(0);

            ImageView imgv = new ImageView(this);
            imgv.setBackgroundResource(R.color.color_divider_ad);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(8));
            params.setMargins(0, 0, 0, 0);
            imgv.setLayoutParams(params);
            qdContainer.addView(imgv);

            QdBigAdView bigAdView = new QdBigAdView(this, AdConstants.CleanScene.clean_setup_other);
            bigAdView.setTag("big_qd");
            bigAdView.setOnAdClickListener(this);
            bigAdView.bindAd(c);
            // Incremented together with the `add` to `mQdBigAdViewList` below. `onScroll` relies
            // on both staying equal.
            qidianAdCount++;
            LogUtil.d("advertise_new", "handleRequestData -----8-----" + qidianAdCount);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first ad of this call gets a 3 dp top gap. Later ones sit flush under their
            // divider, and every ad gets 10 dp side margins.
            if (index==0){
                marginTop = getPixelDimen(3);
                index++;
            }
            layoutParams.setMargins(marginLeft, marginTop, marginLeft, 0);
            bigAdView.setLayoutParams(layoutParams);
            qdContainer.setVisibility(View.VISIBLE);
            qdContainer.addView(bigAdView); //加入最终容器

            mQdBigAdViewList.add(bigAdView);
        }

        LogUtil.d("advertise_new", "  qdContainer.setVisibility(View.VISIBLE); called in activity ");
        bigCardShowed = true;

    }

    /**
     * Converts dp to pixels with the current display density, e.g. 10 dp at density 2.0 gives 20
     * px.
     */
    private int getPixelDimen(int i) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getResources().getDisplayMetrics());
    }


    /**
     * Rebinds the visible rows when the screen returns. Each `AppStateButton` gets `bindEntry`
     * again, for example after an install started from a row.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the watcher started in `initHomeListener` so it does not outlive the activity.
        if (homeWatcher != null) {
            homeWatcher.stop();
        }

    }


    private void initHomeListener() {
        homeWatcher = new HomeKeyWatcher(this);
        homeWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onRecentappsPressed() {

            }

            @Override
            public void onHomePressed() {
                // Pressing Home closes this screen through the base-class finish path instead of
                // leaving it in the back stack.
                finishWithoutRetrunCheck();
            }
        });
        homeWatcher.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initView() {
        shadow = findViewById(R.id.shadow);
        shadow.setVisibility(View.GONE);
        noDateTag = (TextView) findViewById(R.id.noDateTag);
        topBar = (View) findViewById(R.id.bar);
        list = (ListView) findViewById(R.id.list);
        list.setOnScrollListener(this);
        // The header is inflated without a parent and attached to the list just below.
        // `addHeaderView` comes before `setAdapter` because older platform versions reject headers
        // added after the adapter.
        mHeader = LayoutInflater.from(this).inflate(R.layout.layout_setup_rec_other_head, null);
        icon = (ImageView) mHeader.findViewById(R.id.icon);
        name = (TextView) mHeader.findViewById(R.id.view3);
        qdContainer = (ViewGroup) mHeader.findViewById(R.id.qd_ad);
        list.addHeaderView(mHeader);
        // 垃圾可清理
        TextView trashSizeText = (TextView) findViewById(R.id.tv_trash_size);
        // Formats the stored trash size. The text is then split into a large 45 dp number and a
        // small 12 dp suffix of the last two characters.
        String showSize = CleanSizeFormatter.formatText(this, PreferenceUtil.getTrashSize(getApplicationContext()));
        SpannableString spannableString = new SpannableString(showSize);
        // Example: "12.5MB" shows "12.5" in the large size and "MB" in the small size. The text
        // must have at least two characters, or the span indexes become invalid.
        AbsoluteSizeSpan textSpan1 = new AbsoluteSizeSpan(45, true);
        spannableString.setSpan(textSpan1, 0, spannableString.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan textSpan2 = new AbsoluteSizeSpan(12, true);
        spannableString.setSpan(textSpan2, spannableString.length() - 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        trashSizeText.setText(spannableString);


        complete = findViewById(R.id.complete);
        open = findViewById(R.id.open);
        complete.setOnClickListener(this);
        open.setOnClickListener(this);
        findViewById(R.id.image_circle).setOnClickListener(this);
        Intent intent = getIntent();
        String appName = intent.getStringExtra(NAME);
        pkgName = intent.getStringExtra(PNAME);
        aid = intent.getStringExtra(APPID);
        // Only the icon is refreshed, and only when a package name was passed.
        reflashViewByPInfo(pkgName, appName);
        mAdapter = new SetupRecAdapter(this);
        list.setAdapter(mAdapter);
        // `watchPos` is the scroll offset where the header has shrunk under the bar. For example,
        // a 300 px header minus a 48 px bar minus a 24 px status bar gives 228 px on KitKat and
        // later; older versions do not subtract the status bar.
        int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        int scaledHeight = getResources().getDimensionPixelSize(R.dimen.header_scaled_height);
        int barHeight = getResources().getDimensionPixelSize(R.dimen.report_top_bar_height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            watchPos = scaledHeight - barHeight - statusBarHeight;
        } else {
            watchPos = scaledHeight - barHeight;
        }

    }

    public void onAdsLoaded(AdImageModel adImageModel) {

    }

    public void onAdLoadError(String s, int i, AdLoadError adLoadError) {

    }


    @Override
    public AdConstants.ToolModule getActionType() {
        return null;
    }

    /**
     * Called by each `QdBigAdView`. H5 targets open in the in-app web page and deep links open an
     * external handler. Any other kind is ignored.
     */
    @Override
    public void onAdClick(String s, AdActionInfo.AdActionTarget adActionTarget, AdActionInfo.AdActionKind adActionKind) {
        if (adActionKind == AdActionInfo.AdActionKind.H5) {
            LogUtil.d("SetupRecOtherActivity", "跳到h5广告");
            openQdH5(s);
        }else if(adActionKind == AdActionInfo.AdActionKind.DeepLink){
            LogUtil.d("SetupRecOtherActivity", "打开外部应用");
            Uri uri = Uri.parse(s);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Started with `FLAG_ACTIVITY_NEW_TASK` because the target belongs to another app.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A link with no installed handler only logs, instead of crashing the screen.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.d("SetupRecOtherActivity", "no activity for deep link");
            }
        }
    }

    private void openQdH5(String url) {
        Intent intent = new Intent(SetupRecOtherActivity.this, WebPushActivity.class);
        // The source tag is `SetupRecommActivity`'s simple name, not this class's name. The title
        // is empty, so the web page supplies its own.
        intent.putExtra("key_from",  SetupRecommActivity.class.getSimpleName());
        intent.putExtra("title", "");
        intent.putExtra("url", url);

        startActivity(intent);
    }


    private void reflashViewByPInfo(String pkgName, String appName) {

        if (pkgName != null) {
            Drawable appIcon = getAppIcon(pkgName);
            icon.setImageDrawable(appIcon);
        }

    }

    /**
     * Returns null when the package is not installed, and the `ImageView` then shows no image.
     */
    public Drawable getAppIcon(String packageName) {
        Drawable icon = null;
        try {
            PackageManager mPackageManager = getPackageManager();
            ApplicationInfo info;
            info = mPackageManager.getApplicationInfo(packageName, 0);
            icon = info.loadIcon(mPackageManager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    private void requestData() {
        // Skipped when the id extra is missing. The list then stays empty and `noDateTag` keeps
        // its layout visibility.
        if (!TextUtils.isEmpty(aid)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("iv", "681");
            params.put("aid", aid);
            params.put("pkg", pkgName);
            String url = Utils.getUrl(AppConstants.setupRecommUrl, params);
            // Volley GET with query parameters `iv`, `aid` and `pkg`. The response is parsed into
            // `AppDetailsResponse2`, and a failure goes to `showNodata`.
            NetworkRequest.get(url, AppDetailsResponse2.class, new Response.Listener<AppDetailsResponse2>() {
                @Override
                public void onResponse(AppDetailsResponse2 response) {
                    List<AppDetailItem> items = new ArrayList<>();
                    // Keeps server order and drops apps already installed, then stops at eight
                    // kept items. For example, if 3 of 12 items are installed, the first 8 of the
                    // remaining 9 are kept.
                    int total = 8; //最多展示8个
                    for (AppDetailItem item : response.items) {
                        if (!LocalPackageManager.getInstance().isInstalled(item.packageName)) {
                            items.add(item);
                        }

                        if (items.size() == total) {
                            break;
                        }
                    }
                    if (!items.isEmpty()) {
                        // The exposure report must wait for the rows to be laid out, or the
                        // visible positions would not exist yet. The listener removes itself so it
                        // reports only once.
                        list.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top,
                                                       int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                                       int oldBottom) {
                                list.removeOnLayoutChangeListener(this);

                                reportCurrentItems(list);
                            }
                        });
                        mAdapter.setItems(items);
                        // The show pingback and the uninstalled-app report cover exactly the
                        // filtered items that reach the adapter.
                        sendShowPingback(pkgName, aid, items);
                        showContentView();
                    } else {
                        showNodata();
                    }
                    // Package names the server says not to show are stored through `SetupRecorder`
                    // whether or not any rows were kept.
                    if (!response.unShowList.isEmpty()) {
                        //网络结果里无需展示的包名列表
                        SetupRecorder.updateUnShowList(getApplicationContext(), response.unShowList);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showNodata();
                }
            }, false);
        }
    }

    /**
     * Forces the idle state so the initial report after layout passes the idle check in the
     * two-argument version.
     */
    private void reportCurrentItems(ListView list) {
        reportCurrentItems(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Splits items by `adFlag` "1". Ads have each tracking URL UTF-8-decoded and pinged, and their
     * ids go to `rads`; all others go to `rids`. For example, ad 11 and apps 12 and 13 give `rads`
     * "11," and `rids` "12,13,", each with a trailing comma.
     */
    private void sendShowPingback(String pkgName, String aid, List<AppDetailItem> items) {
        StringBuilder rid = new StringBuilder();
        StringBuilder rad = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            AppDetailItem item = items.get(i);
            if (!TextUtils.isEmpty(item.adFlag) && item.adFlag.equals("1")) {//广告
                if (item.trackUrls != null) {
                    for (String url : item.trackUrls) {
                        try {
                            // UTF-8 is always supported on the platform, so the catch never runs
                            // for that reason.
                            PingbackSender.pingUrl(URLDecoder.decode(url, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                rad.append(item.id);
                rad.append(",");
            } else {
                rid.append(item.id);
                rid.append(",");
            }
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("pkg", pkgName);
        paramMap.put("appid", aid);
        paramMap.put("rids", rid.toString());
        paramMap.put("rads", rad.toString());
        PingbackSender.send(TAG, "show", paramMap);
        List<AppEntry> appEntries = new ArrayList<>();
        for (AppDetailItem appDetailItem : items) {
            AppEntry entry = Utils.getAppEntry(appDetailItem);
            appEntries.add(entry);
        }
        // All kept items are reported as `AppEntry` objects, ads included, together with the
        // recommendation URL constant.
        YybRequests.reportUninstalledApps(appEntries, AppConstants.setupRecommUrl);
    }

    /**
     * `loc` becomes the event name, e.g. "open" from the open button.
     */
    private void sendClickPingback(String pkgName, String aid, String loc) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("pkg", pkgName);
        paramMap.put("appid", aid);
        PingbackSender.send(TAG, loc, paramMap);
    }


    public void showContentView() {
        // `INVISIBLE` keeps the empty-state view's space while the list is shown.
        noDateTag.setVisibility(View.INVISIBLE);
        list.setVisibility(View.VISIBLE);
    }


    /**
     * Only hides the list title and its divider. The list and `noDateTag` are left as they are.
     */
    public void showNodata() {
        findViewById(R.id.divider3).setVisibility(View.GONE);
        findViewById(R.id.list_title).setVisibility(View.GONE);
    }


    /**
     * Row adapter for the recommendations. `getCount` also caps at eight, matching the limit
     * applied when the response is filtered.
     */
    class SetupRecAdapter extends BaseAdapter {
        public List<AppDetailItem> items = null;
        Context context;

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        public SetupRecAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the list reference instead of copying it, then redraws.
         */
        public void setItems(List<AppDetailItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 before `setItems`, otherwise the list size capped at 8. For example, 10
            // items would show 8 rows.
            return items != null ? (items.size() < 8 ? items.size() : 8) : 0;
        }

        public AppDetailItem getEntry(int position) {
            return items.get(position);
        }

        /**
         * Reuses recycled row views. The holder is always in the tag because `createItemView` sets
         * it before returning.
         */
        @Override
        public View getView(int pos, View view, ViewGroup viewgroup) {
            if ((view == null)) {
                view = createItemView();
            }
            ItemViewHolder holder = (ItemViewHolder) view.getTag();
            bindItemView(holder, pos);
            return view;
        }


        private View createItemView() {
            // Inflated without a parent, so the layout's own root parameters are not applied
            // against the list.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_app_setup_recomm, null);
            ItemViewHolder holder = new ItemViewHolder();
            holder.appIcon = (ImageView) view.findViewById(R.id.ic_app);
            holder.stateButton = (AppStateButton) view.findViewById(R.id.btn);
            holder.appName = (TextView) view.findViewById(R.id.app_name);
            holder.insNum = (TextView) view.findViewById(R.id.app_ins_num);
            holder.sizeText = (TextView) view.findViewById(R.id.app_size);
            holder.oldVersion = (TextView) view.findViewById(R.id.old_version);
            holder.arrow = (ImageView) view.findViewById(R.id.img_arrow);
            holder.newVersion = (TextView) view.findViewById(R.id.new_version);
            holder.appInfo = (TextView) view.findViewById(R.id.app_info);
            holder.extInfo = view.findViewById(R.id.ext_info);
            holder.progressView = (DownloadProgressView) view.findViewById(R.id.download_progress_view);
            holder.bidIcon = (ImageView) view.findViewById(R.id.ic_bid);
            holder.root = view;
            // Links the progress view to the description text, which the progress view can use
            // while a download runs.
            if (holder.progressView != null) {
                holder.progressView.setOpposite(holder.appInfo);
            }
            // Hides each row's own divider.
            view.findViewById(R.id.divider).setVisibility(View.GONE);
            view.setTag(holder);

            return view;
        }

        /**
         * Rebinds every field on each call because rows are recycled. Version and arrow views are
         * always hidden, and an empty description clears the old text.
         */
        private void bindItemView(ItemViewHolder holder, int position) {
            AppDetailItem item = (AppDetailItem) getItem(position);
            // Glide uses the application context so the request does not depend on this activity's
            // lifecycle. The same placeholder covers loading and error, and the icon is
            // center-cropped and then rounded.
            Glide.with(getApplicationContext()).load(item.iconUrl)
                    .placeholder(R.drawable.app_placeholder).error(R.drawable.app_placeholder)
                    .transform(new CenterCrop(),
                    new RoundCornerTransform(getApplicationContext()))
                    .transition(DrawableTransitionOptions.withCrossFade()).into(holder.appIcon);
            holder.appName.setText(item.name);
            holder.sizeText.setText(item.size);
            holder.insNum.setVisibility(View.VISIBLE);
            int downloadCount = item.downloadCount;
            String ins = Utils.formatDownloadCount(context, downloadCount);
            holder.insNum.setText(ins);
            holder.oldVersion.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
            holder.newVersion.setVisibility(View.GONE);
            holder.sizeText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.description)) {
                holder.appInfo.setText(Html.fromHtml(HtmlTextUtil.convert(item.description)));
            } else {
                holder.appInfo.setText("");
            }
            AppEntry entry = Utils.getAppEntry(item);
            // Rows are tagged with the page name `SetupRecommActivity`, the same name used in the
            // click listener's refer page.
            entry.curPage = "SetupRecommActivity";
            holder.stateButton.bindEntry(entry, (DownloadProgressView) holder.progressView);

            // A new listener is made on every bind, so its click-time guard starts fresh whenever
            // the row is rebound.
            holder.root.setOnClickListener(new DetailClickListener(context, entry, "SetupRecommActivity"));
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


    }

    /**
     * Opens the app details page for one entry and ignores repeated clicks within `CLICK_INTERVAL`
     * milliseconds.
     */
    class DetailClickListener implements View.OnClickListener {

        public static final int CLICK_INTERVAL = 1000;

        public Context context;

        public AppEntry appEntry;

        public String referPage;

        /**
         * Starts at 0, so the first click is always accepted.
         */
        private long lastClickTime = 0;

        public DetailClickListener(Context context, AppEntry appEntry, String referPage) {
            this.context = context;
            this.appEntry = appEntry;
            this.referPage = referPage;
        }

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // A click counts only if more than 1000 ms have passed since the last accepted one.
            // Clicks at 10000 and 10600 open once, and a click at 11200 opens again.
            if (currentTime - lastClickTime > CLICK_INTERVAL) {
                lastClickTime = currentTime;
                Intent intent = new Intent(context, AppDetailsActivity.class);
                intent.putExtra("app_entry", appEntry);
                intent.putExtra("refer_page", referPage);

                // The bid flag and tracking URLs are forwarded only when `bid` is exactly "1".
                if (TextUtils.equals("1", appEntry.bid)) {
                    intent.putExtra("extra_bid", appEntry.bid);
                    intent.putExtra("extra_trackurl", appEntry.trackUrl);
                    intent.putExtra("extra_trackurl_imp", appEntry.impTrackUrls);
                    intent.putExtra("extra_trackurl_click", appEntry.clickTrackUrls);
                }
                context.startActivity(intent);
            }

        }

    }

    /**
     * Caches the row's child views so `bindItemView` does not look them up again each time.
     */
    public static class ItemViewHolder {
        public ImageView appIcon;
        public AppStateButton stateButton;
        public TextView appName;
        public TextView insNum;
        public TextView sizeText;
        public TextView newVersion;
        public TextView oldVersion;
        public ImageView arrow;
        public TextView appInfo;
        public View extInfo;
        public DownloadProgressView progressView;
        public ImageView bidIcon;
        public View root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The circle image and the complete button share one action: open cache cleaning and
            // send pingback 2.
            case R.id.image_circle:
            case R.id.complete:
                CleanCacheActivity.intent2CleanCache(this);

                PBReporter.sendRelativePingback(2);
                break;
            case R.id.open:
                // Launches the package from the intent and reports the click as "open".
                AppInstallUtil.openApp(pkgName);
                sendClickPingback(pkgName, aid, "open");
                break;
        }
    }

    private int watchPos;

    /**
     * Sends exposure reports when scrolling stops, then decides the top-bar state. A last visible
     * position above 3 always shows the bar. Otherwise the bar is hidden while `tv_flag` has any
     * visible part, and shown when it does not.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        reportCurrentItems(view, scrollState);

        int lastVisiblePosition = list.getFirstVisiblePosition();
        lastVisiblePosition = list.getLastVisiblePosition();
        LogUtil.d("ReportScrollView", "---lastPostition--- = " + lastVisiblePosition);
        boolean bChange = false;
        if (lastVisiblePosition > 3) {
            bChange = true;
            LogUtil.d("ReportScrollView", " toggleTopbar(true)");
            toggleTopbar(bChange, lastVisiblePosition);
        } else {
            TextView appReText = (TextView) findViewById(R.id.tv_flag);
            // `getLocalVisibleRect` returns true when some part of the view is on screen, so a
            // `tv_flag` that is scrolled off counts as hidden.
            if (appReText != null && appReText.getLocalVisibleRect(new Rect())) {
                bChange = false;
                LogUtil.d("ReportScrollView", " toggleTopbar(false)");
                toggleTopbar(bChange, lastVisiblePosition);
            } else {
                bChange = true;
                LogUtil.d("ReportScrollView", " toggleTopbar(true)");
                toggleTopbar(bChange, lastVisiblePosition);
            }
        }


    }

    /**
     * Runs on every scroll frame. The banner pingback fires once, but `reportImpression` is called
     * for each visible ad on every call, with no de-duplication here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        ImageView redEnvelopeView = ((ImageView) findViewById(R.id.image_red_envelope));

        // A view that is only partly on screen still counts as visible.
        if (redEnvelopeView != null && redEnvelopeView.getLocalVisibleRect(new Rect()) == true) {
            if (!bRedEntrancePbSend) {
                PBReporter.sendRelativePingback(1);
                bRedEntrancePbSend = true;
                LogUtil.d("CleanReportActivity", "红包入口可见");
            }
        }
        // Walks the ads by count and index, which depends on `qidianAdCount` matching the size of
        // `mQdBigAdViewList`.
        for (int i = 0; i < qidianAdCount; i++) {
            if (mQdBigAdViewList != null && mQdBigAdViewList.size() > 0) {
                QdBigAdView bigAdView = mQdBigAdViewList.get(i);
                if (bigAdView != null && bigAdView.getLocalVisibleRect(new Rect())) {
                    bigAdView.reportImpression();
                    LogUtil.d("CleanReportActivity", bigAdView.adTitle.getText() + " 可见");
                }
            }
        }

    }


    /**
     * Works only when scrolling is idle. It collects the adapter positions of visible rows whose
     * entry id is not "0", reports the positions returned by `PercentController.diff` against the
     * previous set, and then stores the current set for the next comparison.
     */
    private void reportCurrentItems(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int headCount = 0;
            // The list wraps the adapter when headers exist, so list positions count the header
            // first.
            if (view instanceof ListView) {
                headCount = ((ListView) view).getHeaderViewsCount();
            }
            int first = view.getFirstVisiblePosition();
            int last = view.getLastVisiblePosition();
            if (first < 0) {
                first = 0;
            }
            ArrayList<Integer> tempList = new ArrayList<>();
            Map<Integer, AppEntry> map = new HashMap<>();
            // Example: with one header, first 0 and last 4, list positions 0 to 4 map to adapter
            // positions -1 to 3. Position 0 is the header and is skipped by the type check.
            for (int i = first; i <= last; i++) {
                //通过减去headCount得到position为列表adapter的position。
                int pos = i - headCount;
                // The header row returns no `AppDetailItem`, so only recommendation rows pass the
                // type check.
                Object t = view.getAdapter().getItem(i);
                if (t instanceof AppDetailItem) {
                    AppDetailItem item = (AppDetailItem) t;
                    AppEntry entry = Utils.getAppEntry(item);
                    if (null != entry && !("0".equals(entry.appid))) {
                        tempList.add(pos);
                        map.put(pos, entry);
                    }
                }
            }
            List<Integer> diffList = PercentController.diff(visibleList, tempList);
            // The stored set is replaced after the diff, so each comparison uses only the previous
            // idle state.
            visibleList.clear();
            visibleList.addAll(tempList);
            ArrayList<AppEntry> lastAer = new ArrayList<AppEntry>();
            for (Integer integer : diffList) {
                AppEntry entry = map.get(integer);
                lastAer.add(entry);
            }
            PercentController.report(lastAer, SetupRecOtherActivity.class.getSimpleName());
        }
    }


        /**
         * Showing paints the bar and status bar white and shows the shadow. Hiding restores
         * transparency and light mode and removes the shadow, but only when the last visible
         * position is 0 or 1. The `isTopbarShown` check skips repeated calls in the same state.
         */
        private void toggleTopbar (boolean show,int lastPostition){
            LogUtil.d("ReportScrollView", "lastPostition = " + lastPostition);
            if (show && !isTopbarShown) {
                isTopbarShown = true;
                topBar.setBackgroundColor(Color.WHITE);
                shadow.setVisibility(View.VISIBLE);
                LogUtil.d("ReportScrollView", "topBar.setBackgroundColor(Color.WHITE)");
                getStatusBarManager().setStatusBarColor(getResources().getColor(R.color.WHITE));

            } else if (lastPostition <= 1 && !show && isTopbarShown) {
                isTopbarShown = false;
                topBar.setBackgroundColor(Color.TRANSPARENT);
                getStatusBarManager().setStatusBarColor(Color.TRANSPARENT);
                getStatusBarManager().setLightMode(true);
                shadow.setVisibility(View.GONE);
                LogUtil.d("ReportScrollView", "opBar.setBackgroundColor(Color.TRANSPARENT)");
            }
        }

    /**
     * Maps the priority queue order onto four slots: before1 and before2 above the list ads,
     * after1 and after2 below them. Queue entries before QD use the top slots and entries after it
     * use the bottom slots. For example, the queue [GDT, QD, TT] gives `gdtContainer` = before1
     * and `ttContainer` = after1. A single-entry queue of QD, or any other size, assigns neither
     * container.
     */
    private void handleAllAdType() {
        divider_before1 = findViewById(R.id.divider_before1);
        ad_before1 = (ViewGroup) findViewById(R.id.ad_container_before1);

        divider_before2 = findViewById(R.id.divider_before2);
        ad_before2 = (ViewGroup) findViewById(R.id.ad_container_before2);

        divider_after1 = findViewById(R.id.divider_after1);
        ad_after1 = (ViewGroup) findViewById(R.id.ad_container_after1);

        divider_after2 = findViewById(R.id.divider_after2);
        ad_after2 = (ViewGroup) findViewById(R.id.ad_container_after2);

        Deque<AdConfig.AdSource> priorityQueue = reportAdManager.getPriorityQueue();

        // With three sources, the branches separate QD in the middle, QD first and QD last. The
        // two other entries are assumed to be TT and GDT.
        if(priorityQueue.size() == 3){

            // In this branch QD sits between the two, so before1 takes the first source and after1
            // the last.
            if(priorityQueue.getFirst() != AdConfig.AdSource.QD &&
                    priorityQueue.getLast() != AdConfig.AdSource.QD  ){ //奇点广告在中间位置

                // 第一条广告
                divider_before1.setVisibility(View.VISIBLE);
                ad_before1.setVisibility(View.VISIBLE);

                // 第三个广告
                divider_after1.setVisibility(View.VISIBLE);
                ad_after1.setVisibility(View.VISIBLE);

                // In this branch `qdContainer` still refers to the header's container set in
                // `initView`.
                if(priorityQueue.getFirst() == AdConfig.AdSource.TT){ //头条广告在第一位
                    LogUtil.d("advertise_new","广告顺序：TT,QD,GDT");
                    ttContainer = ad_before1;
                    gdtContainer = ad_after1;
                    if(qdContainer!=null) qdContainer.setVisibility(View.VISIBLE);
                }else{

                    gdtContainer = ad_before1;
                    ttContainer = ad_after1;
                }

            }else if(priorityQueue.getFirst() == AdConfig.AdSource.QD ){ //第一条为奇点广告

                // 第三个广告
                divider_after1.setVisibility(View.VISIBLE);
                ad_after1.setVisibility(View.VISIBLE);

                // 第四个广告
                divider_after2.setVisibility(View.VISIBLE);
                ad_after2.setVisibility(View.VISIBLE);

                // With QD first, both other sources go below it: the middle entry in after1 and
                // the last in after2.
                if(priorityQueue.getLast() == AdConfig.AdSource.TT){//最后一位为头条

                    gdtContainer = ad_after1;
                    ttContainer = ad_after2;

                }else{ //最后一位为广点通

                    ttContainer = ad_after1;
                    gdtContainer = ad_after2;

                }

            }  else if(priorityQueue.getLast() == AdConfig.AdSource.QD){ //最后一条为奇点广告
                // 第一条广告
                divider_before1.setVisibility(View.VISIBLE);
                ad_before1.setVisibility(View.VISIBLE);

                // 第二条广告
                divider_before2.setVisibility(View.VISIBLE);
                ad_before2.setVisibility(View.VISIBLE);

                // With QD last, both other sources go above it: the first in before1 and the
                // second in before2.
                if(priorityQueue.getFirst() == AdConfig.AdSource.TT){//第一位为头条

                    ttContainer = ad_before1;
                    gdtContainer = ad_before2;

                }else{ //第一位为广点通

                    gdtContainer = ad_before1;
                    ttContainer = ad_before2;

                }

            }

        }else if(priorityQueue.size() == 2){

            // Two sources without QD fill before1 and before2 in queue order.
            if(priorityQueue.getFirst() != AdConfig.AdSource.QD && priorityQueue.getLast() != AdConfig.AdSource.QD){ //第一条和最后一条都不为奇点广告

                // 第一条广告
                divider_before1.setVisibility(View.VISIBLE);
                ad_before1.setVisibility(View.VISIBLE);

                // 第二条广告
                divider_before2.setVisibility(View.VISIBLE);
                ad_before2.setVisibility(View.VISIBLE);

                if(priorityQueue.getFirst() == AdConfig.AdSource.TT){//第一位为头条

                    ttContainer = ad_before1;
                    gdtContainer = ad_before2;

                }else{//第一位为广点通

                    gdtContainer = ad_before1;
                    ttContainer = ad_before2;
                }

            }else if(priorityQueue.getFirst() == AdConfig.AdSource.QD){ //优先位 为 奇点广告

                // 第三个广告
                divider_after1.setVisibility(View.VISIBLE);
                ad_after1.setVisibility(View.VISIBLE);

                // A two-entry queue that starts with QD puts the other source in after1.
                if(priorityQueue.getLast() == AdConfig.AdSource.TT){//最后一位为头条广告

                    // 第三条广告（为头条广告 ）
                    ttContainer = ad_after1;
                }else{ //最后一位为广点通广告

                    gdtContainer = ad_after1;
                }

            }else { //最后一位为奇点广告

                // 第一条广告
                divider_before1.setVisibility(View.VISIBLE);
                ad_before1.setVisibility(View.VISIBLE);

                // In this branch QD comes second, so the other source takes before1.
                if(priorityQueue.getFirst() == AdConfig.AdSource.TT){//第一位为头条广告

                    ttContainer = ad_before1;

                }else{ //第一位为广点通广告

                    gdtContainer = ad_before1;
                }

            }

        }else if(priorityQueue.size() == 1 && priorityQueue.getFirst() != AdConfig.AdSource.QD ){
            // 第一条广告
            divider_before1.setVisibility(View.VISIBLE);
            ad_before1.setVisibility(View.VISIBLE);
            // Any single source other than GDT is treated as TT.
            if(priorityQueue.getFirst() == AdConfig.AdSource.GDT){
                gdtContainer = ad_before1;
            }else{
                ttContainer = ad_before1;
            }

        }
        // Looks up the same id again, now from the activity view tree, after the branches above.
        qdContainer=(ViewGroup) findViewById(R.id.qd_ad);

        // Shows only the slots that were assigned. Containers left null stay as the layout defines
        // them.
        if(ttContainer!=null){
            ttContainer.setVisibility(View.VISIBLE);
        }

        if(gdtContainer!=null){
            gdtContainer.setVisibility(View.VISIBLE);
        }

        // The manager gets `ttContainer` as the top container and `gdtContainer` as the bottom
        // one, whichever slots they landed in. Either may be null.
        reportAdManager.setTopContainer(ttContainer);
        reportAdManager.setBottomContainer(gdtContainer);

    }

    @Override
    public Rect getHitAera() {
        return null;
    }

}
