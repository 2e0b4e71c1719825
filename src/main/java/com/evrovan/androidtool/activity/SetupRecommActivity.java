/*
 * Shows a screen after one app has been installed. The header holds that app's icon and name.
 * Below it is a list of up to eight server-recommended apps that are not installed, plus ad slots
 * and a red-envelope banner. onCreate builds the views and starts a home-key watcher. It then
 * requests recommendations, creates reportAdManager, and lets handleAllAdType pick ad containers
 * from the manager's priority deque. Only after that does requestImageAd run, so its callbacks can
 * fill ttContainer and qdContainer. Exposure pingbacks come from the scroll callbacks. Ad clicks
 * come back through onAdClick, which opens an H5 page or a deep link.
 */
package com.evrovan.androidtool.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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

/**
 * Acts as its own listener for button clicks, list scrolling and ad clicks, so all three kinds of
 * callback share the fields below.
 */
public class SetupRecommActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdClickListener {
	private static final String TAG = "SetupRecommActivity";
	/**
	 * Intent extra keys written by open() and read back in initView(). The app id always travels
	 * as a String.
	 */
	private static final String PNAME = "pkgname";
	private static final String NAME = "name";
	private static final String APPID = "appid";
	public ListView list;
	private String pkgName = null;
	private String aid = null;
	public ImageView icon;
	public TextView name;
	public View open;
	public View complete;
	private HomeKeyWatcher homeWatcher;
	private AppAdapter mAdapter;
	private View mHeader;
	private ViewGroup ttContainer;
	private ViewGroup gdtContainer;
	private ViewGroup qdContainer;
	private AdLoadManager reportAdManager;
	private boolean bigCardShowed;
	private AdImageModel bigImgAdModel;
	private boolean bigImgAdCompleted;
	private ViewGroup ad_before1, ad_before2, ad_after1, ad_after2;
	private View divider_before1, divider_before2, divider_after1, divider_after2;
	private int qidianAdCount = 0;
	/**
	 * Holds every QdBigAdView that handleRequestData added, so onScroll can check each one's
	 * visibility and report impressions.
	 */
	private List<QdBigAdView> mQdBigAdViewList = new ArrayList<>();
	/**
	 * Stays true after the first red-envelope visibility pingback, so onScroll sends that pingback
	 * at most once per activity instance.
	 */
	private boolean bRedEntrancePbSend;
	/**
	 * Set by the ad callbacks. handleErrorState hides the ad dividers only while both flags are
	 * still false.
	 */
	private boolean bTTAdSucceed;
	private boolean bQDAdSucceed;


	public static void open(Context context, AppRecInfo rec) {
		open(context, rec.pkgName, rec.name, rec.appId);
	}

	public static void open(Context context, String pkgName, String name,
			long appId) {
		Intent intent = new Intent(context, SetupRecommActivity.class);
		// Starting an activity from a non-Activity context, such as the application context, needs
		// FLAG_ACTIVITY_NEW_TASK on Android.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(PNAME, pkgName);
		intent.putExtra(NAME, name);
		intent.putExtra(APPID, String.valueOf(appId));
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_setup_recomm, true);
		setDragToExit(true);
		initView();
		initHomeListener();
		requestData();
		// Must be created before handleAllAdType and requestImageAd, since both call into it.
		// requestData is asynchronous, so its position before this line is harmless.
		reportAdManager = new AdLoadManager(this, AdConstants.CleanScene.clean_setup_rec);
		//设置广告容器
		handleAllAdType();
		//大图广告请求
		requestImageAd();
		ImageView redEnvelope = (ImageView) findViewById(R.id.image_red_envelope);
		ViewGroup.LayoutParams layoutParams = redEnvelope.getLayoutParams();
		// Stretches the banner to the full screen width in pixels.
		layoutParams.width = getResources().getDisplayMetrics().widthPixels;
		redEnvelope.setLayoutParams(layoutParams);
		String imgUrl = ServerConfig.getConfigRedPacketImageUrl(this);
		LogUtil.d("SetupRecommActivity","imgUrl = " + imgUrl);
		// The banner and divider2 appear only when the configured image URL is non-empty and the
		// PreferenceUtil time check passes. Otherwise both are GONE, and the click listener below
		// never fires.
		if (!TextUtils.isEmpty(imgUrl) && PreferenceUtil.checkLastShowRedpacketPageTime(this)) {
			Glide.with(this).load(imgUrl).into(redEnvelope);
			redEnvelope.setVisibility(View.VISIBLE);
			findViewById(R.id.divider2).setVisibility(View.VISIBLE);
		} else {
			redEnvelope.setVisibility(View.GONE);
			findViewById(R.id.divider2).setVisibility(View.GONE);
		}
		redEnvelope.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent redEnvelopeDetail = new Intent(SetupRecommActivity.this, RedEnvelopesDetailActivity.class);
				startActivity(redEnvelopeDetail);
			}
		});
	}

	/**
	 * Loads the ads for this scene through reportAdManager. onListLoaded and handleErrorState
	 * switch to the UI thread before touching views. onBigCardView and onGdtCardView touch views
	 * directly.
	 */
	private void requestImageAd() {
		reportAdManager.loadAds(AdConstants.CleanScene.clean_setup_rec, new AdCallback() {
            @Override
            public void onListLoaded(final List<AdAppEntry> data) {
				// Set before posting to the UI thread, so an error callback that arrives later
				// already sees a success.
				bQDAdSucceed = true;
                //大卡片视图
				LogUtil.d("advertise_new", "请求奇点广告: 成功" + data.size());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleRequestData(data);
					}
				});
            }

			@Override
			public void onError(AdError2 adError, int i) {
				LogUtil.d("advertise_new", "请求大图广告: 错误" + adError.getMessage());
				handleErrorState();
			}

			@Override
			public void onFailure(String s, int i) {
				LogUtil.d("advertise_new", "请求大图广告: 失败" + s);
				handleErrorState();
			}

			@Override
			public void onBigCardView(View view) {
				LogUtil.d("advertise_new", "请求 穿山甲 广告: 成功");
				bTTAdSucceed = true;
				// ttContainer stays null when handleAllAdType gave TT no slot. The container is
				// cleared first, so only the latest card is shown.
				if (ttContainer != null) {
					ttContainer.removeAllViews();
					ttContainer.addView(view);
					ttContainer.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onGdtCardView(View view) {
				LogUtil.d("advertise_new", "请求 广点通 广告: 成功");
				// The view argument is not added here. This only reveals the slot that was handed
				// to reportAdManager.setBottomContainer in handleAllAdType.
				gdtContainer.setVisibility(View.VISIBLE);
			}

        });
	}

	/**
	 * Called from both failure callbacks. Success flags are set when each success arrives, so an
	 * error that comes after a success leaves the dividers visible.
	 */
	public void handleErrorState() {
		if (!bQDAdSucceed && !bTTAdSucceed) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 两个广告全未成功时，将分割线隐藏
					findViewById(R.id.divider_before1).setVisibility(View.GONE);
					findViewById(R.id.divider_after1).setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * For each entry, appends an 8dp gap line and then a QdBigAdView to qdContainer, with 10dp
	 * side margins. Three entries add six children: gap, ad (3dp top), gap, ad (0 top), gap, ad (0
	 * top). Children are appended without clearing, so a second call adds more. Each view reports
	 * an impression as soon as it is added.
	 */
	private void handleRequestData(List<AdAppEntry> entries) {
        LogUtil.d("advertise_new", "handleRequestData :"+entries.size());
		// Stays false if entries is null, and becomes true only once the loop has added every
		// view.
		bigCardShowed = false;
		if (entries == null) {
			return;
		}
		boolean hasImg = false;
		for (AdAppEntry qdEntry : entries) {
            //设置间距
			int normalPadding = getPixelDimen(10);
			int topPadding = getPixelDimen(0);
			//设置间隔线
			ImageView gapLine = new ImageView(this);
			gapLine.setBackgroundResource(R.color.color_divider_ad);
			LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(8));
			gapParams.setMargins(0, 0, 0, 0);
			gapLine.setLayoutParams(gapParams);
            qdContainer.addView(gapLine);
			//设置奇点广告View
			QdBigAdView qdBigAdView = new QdBigAdView(this, AdConstants.CleanScene.clean_setup_rec);
			qdBigAdView.setTag("big_qd");
			qdBigAdView.setOnAdClickListener(this);
			qdBigAdView.bindAd(qdEntry);
			qidianAdCount++;
			LogUtil.d("advertise_new", "handleRequestData -----8-----" + qidianAdCount);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the first ad view gets the 3dp top margin; all later ones keep 0.
			if (!hasImg) {
				hasImg = true;
				topPadding = getPixelDimen(3);
			}
			params.setMargins(normalPadding, topPadding, normalPadding, 0);
            qdBigAdView.setLayoutParams(params);
			qdContainer.setVisibility(View.VISIBLE);
			qdContainer.addView(qdBigAdView);
			mQdBigAdViewList.add(qdBigAdView);
            qdBigAdView.reportImpression();
		}
        LogUtil.d("advertise_new", "  qdContainer.setVisibility(View.VISIBLE); called in activity ");
		bigCardShowed = true;
	}

	/**
	 * Converts dp to pixels using the display density, with the int cast truncating. At density
	 * 2.75, 3dp becomes 8.25 and then 8px.
	 */
	private int getPixelDimen(int dpValue) {
		return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding every visible row refreshes each AppStateButton, so installs or downloads that
		// changed while the screen was hidden show up on return.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the watcher started in initHomeListener. It is null only if onCreate never reached
		// that call.
		if (homeWatcher != null) {
			homeWatcher.stop();
		}
	}

	private void initHomeListener() {
		homeWatcher = new HomeKeyWatcher(this);
		// A home press closes the screen through finishWithoutRetrunCheck. A recent-apps press is
		// ignored.
		homeWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
			@Override
			public void onHomePressed() {
				finishWithoutRetrunCheck();
			}

			@Override
			public void onRecentappsPressed() {
			}
		});
		homeWatcher.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent's extras are not read, so the header and list keep showing the app from
		// the first launch intent.
		super.onNewIntent(intent);

	}

	private void initView() {
		list = (ListView) findViewById(R.id.list);
		list.setOnScrollListener(this);
		mHeader = LayoutInflater.from(this).inflate(
				R.layout.layout_setup_rec_head, null);
		icon = (ImageView) mHeader.findViewById(R.id.icon);
		name = (TextView) mHeader.findViewById(R.id.view3);
		qdContainer = (ViewGroup) mHeader.findViewById(R.id.qd_ad);
		// The header is added before setAdapter, which older ListView versions require.
		list.addHeaderView(mHeader);

		complete = findViewById(R.id.complete);
		open = findViewById(R.id.open);
		complete.setOnClickListener(this);
		open.setOnClickListener(this);
		Intent intent = getIntent();
		// This local holds the NAME extra (the display name) and shadows the pkgName field. The
		// field itself receives the PNAME extra on the next line.
		String pkgName = intent.getStringExtra(NAME);
		this.pkgName = intent.getStringExtra(PNAME);
		this.aid = intent.getStringExtra(APPID);
		reflashViewByPInfo(this.pkgName, pkgName);

		// 初始化listview的adapter
		mAdapter = new AppAdapter(this);
		list.setAdapter(mAdapter);
	}

	private void reflashViewByPInfo(String pkgName, String name) {
		// If either extra is missing, the header keeps its layout defaults.
		if (pkgName == null || name == null) {
			return;
		}
		this.name.setText("成功安装" + name);
		// getAppIcon returns null for an unknown package, and setImageDrawable(null) then leaves
		// the icon empty.
		icon.setImageDrawable(getAppIcon(pkgName));
	}

	public Drawable getAppIcon(String packageName) {
		try {
			PackageManager pm = getPackageManager();
			// Looks up the installed package with flags 0. NameNotFoundException is caught and
			// turned into a null return.
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			Drawable icon = ai.loadIcon(pm);
			return icon;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void requestData() {
		// Without an app id, no request is sent; the list stays empty and the title stays visible.
		if (TextUtils.isEmpty(aid))
			return;

		Map<String, String> params = new HashMap<String, String>();
		params.put("iv", "681");
		params.put("aid", aid);
		params.put("pkg", pkgName);
		String url = AppConstants.setupRecommUrl;
		NetworkRequest.get(Utils.getUrl(url, params),
				AppDetailsResponse2.class, new Response.Listener<AppDetailsResponse2>() {
					@Override
					public void onResponse(AppDetailsResponse2 response) {
						// Keeps only items whose package is not installed, stopping at eight. For
						// items i1..i12 with i2, i5 and i7 installed, it keeps i1, i3, i4, i6, i8,
						// i9, i10 and i11, then breaks before checking i12.
						List<AppDetailItem> list = new ArrayList<AppDetailItem>();
						for (AppDetailItem item : response.items) {
							if (!LocalPackageManager.getInstance().isInstalled(
									item.packageName))
								list.add(item);
							if (list.size() == 8)
								break;
						}
                        if(!list.isEmpty()) {
							// A one-shot layout listener, registered before setEntries so it
							// catches the layout that setEntries triggers. It removes itself and
							// reports the rows visible on the first screen, so exposure is counted
							// without any scroll.
							SetupRecommActivity.this.list.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
								@Override
								public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
									SetupRecommActivity.this.list.removeOnLayoutChangeListener(this);
									reportCurrentItems(SetupRecommActivity.this.list);
								}
							});
							mAdapter.setEntries(list);
							sendShowPingback(pkgName, aid, list);
							showContentView();
						} else {
							showNodata();
						}
						// The server's unShowList is saved whether or not any recommendation
						// survived the filter.
						if (!response.unShowList.isEmpty()) {
							SetupRecorder.updateUnShowList(getApplicationContext(), response.unShowList);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error is treated like an empty result.
						showNodata();
					}
				}, false);
	}

	private void reportCurrentItems(ListView list) {
		// Passes SCROLL_STATE_IDLE so the state check in the two-argument overload always lets the
		// report run.
		reportCurrentItems(list, SCROLL_STATE_IDLE);
	}

	/**
	 * Splits the ids into ads (adFlag "1") and non-ads, each id followed by a comma. Ids 10 (ad),
	 * 11 and 12 give rads "10," and rids "11,12,". Every tracking URL of an ad item is URL-decoded
	 * as UTF-8 and sent on its own. Then one "show" pingback goes out, and all shown items are
	 * passed to YybRequests.
	 */
	private void sendShowPingback(String pkg, String id, List<AppDetailItem> list) {
		StringBuilder rids = new StringBuilder();
		StringBuilder rads = new StringBuilder();
		for(int i = 0 ; i < list.size() ; i++) {
			AppDetailItem item = list.get(i);
			if (!TextUtils.isEmpty(item.adFlag) && item.adFlag.equals("1")) {// 广告上报
				if(null != item.trackUrls){
					for (String trackUrl : item.trackUrls) {
						try {
							// UTF-8 is a charset every Java platform must support, so the catch
							// below is not expected to run.
							PingbackSender.sendUrl(URLDecoder.decode(trackUrl, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				rads.append(item.id).append(",");
			} else {// 非广告上报
				rids.append(item.id).append(",");
			}
		}
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pkg", pkg);
        params.put("appid", id);
		params.put("rids", rids.toString());
		params.put("rads", rads.toString());
        PingbackSender.send(TAG, "show", params);
		List<AppEntry> entries = new ArrayList<>();
		for(AppDetailItem item : list) {
			entries.add(Utils.getAppEntry(item));
		}
		YybRequests.reportUninstalledApps(entries, AppConstants.setupRecommUrl);
	}

	/**
	 * Sends a pingback tagged with TAG and the given action ("complete" or "open") for the current
	 * package and app id.
	 */
	private void sendClickPingback(String pkg, String id, String action) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pkg", pkg);
		params.put("appid", id);
		PingbackSender.send(TAG, action, params);
	}

	public void showContentView() {
		list.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides only the recommendation title and divider3. The header, ads and banner stay as they
	 * are.
	 */
	public void showNodata() {
		findViewById(R.id.divider3).setVisibility(View.GONE);
		findViewById(R.id.list_title).setVisibility(View.GONE);
	}

	/**
	 * Debounces clicks on one row. A click counts only when more than 1000 ms have passed since
	 * the last accepted one. The first click always passes because lastClickTime starts at 0. With
	 * accepted clicks at T, a click at T+600 is dropped and one at T+1200 passes. bindView makes a
	 * new listener on every bind, which resets this state.
	 */
	class AppClickListener implements View.OnClickListener {
		public Context context;
		public AppEntry appEntry;
		public String referPage;
		private long lastClickTime = 0;
		public static final int CLICK_INTERVAL = 1000;

		public AppClickListener(Context context, AppEntry appEntry,
				String referPage) {
			this.context = context;
			this.appEntry = appEntry;
			this.referPage = referPage;
		}

		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			long currentTime = calendar.getTimeInMillis();
			if (currentTime - lastClickTime > CLICK_INTERVAL) {
				lastClickTime = currentTime;
				Intent intent = new Intent(context, AppDetailsActivity.class);
				intent.putExtra("app_entry", appEntry);
				intent.putExtra("refer_page", referPage);
				// Tracking extras are added only for entries whose bid is exactly "1".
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

	@Override
	public void onClick(View v) {
		// "complete" closes the screen. "open" launches the installed package and keeps this
		// screen. Both send a click pingback.
		switch (v.getId()) {
		case R.id.complete:
			finishWithoutRetrunCheck();
			sendClickPingback(this.pkgName, this.aid, "complete");
			break;
		case R.id.open:
			AppInstallUtil.launchApp(this.pkgName);
			sendClickPingback(this.pkgName, this.aid, "open");
			break;
		}
	}

	/**
	 * Created in createView and stored as the row view's tag. getView reads it back from recycled
	 * rows.
	 */
	public static class ViewHolder {
		public View root;
		public ImageView icon;
		public TextView name;
		public TextView size;
		public TextView insNum;
		public TextView oldVersion;
		public ImageView arrow;
		public TextView newVersion;
		public AppStateButton button;
		public DownloadProgressView progressView;
		public View extInfo;
		public TextView info;
		public ImageView bidIcon;
	}

	class AppAdapter extends BaseAdapter {
		Context context;
		public List<AppDetailItem> entries = null;

		public AppAdapter(Context context) {
			this.context = context;
		}

		public void setEntries(List<AppDetailItem> entries) {
			this.entries = entries;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Caps the count at eight. Ten entries give 8, three give 3, and null gives 0.
			return entries != null ? entries.size() < 8 ? entries.size() : 8 : 0;
		}

		@Override
		public Object getItem(int position) {
			return getEntry(position);
		}

		/**
		 * No bounds check here; callers rely on getCount keeping position in range.
		 */
		public AppDetailItem getEntry(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows already carry a holder tag from createView, so only new rows are
			// inflated.
			if (v == null) {
				v = createView();
			}
			ViewHolder holder = (ViewHolder) v.getTag();
			bindView(holder, position);
			return v;
		}

		private View createView() {
			View v = LayoutInflater.from(context).inflate(
					R.layout.item_app_setup_recomm, null);
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) v.findViewById(R.id.ic_app);
			holder.button = (AppStateButton) v.findViewById(R.id.btn);
			holder.name = (TextView) v.findViewById(R.id.app_name);
			holder.insNum = (TextView) v.findViewById(R.id.app_ins_num);
			holder.size = (TextView) v.findViewById(R.id.app_size);
			holder.oldVersion = (TextView) v.findViewById(R.id.old_version);
			holder.arrow = (ImageView) v.findViewById(R.id.img_arrow);
			holder.newVersion = (TextView) v.findViewById(R.id.new_version);
			holder.info = (TextView) v.findViewById(R.id.app_info);
			holder.extInfo = v.findViewById(R.id.ext_info);
			holder.progressView = (DownloadProgressView) v
					.findViewById(R.id.download_progress_view);
			holder.bidIcon = (ImageView) v.findViewById(R.id.ic_bid);
			holder.root = v;
			if (holder.progressView != null) {
				holder.progressView.setOpposite(holder.info);
			}
			View divider = v.findViewById(R.id.divider);
			// The row's own divider is always hidden in this list.
			divider.setVisibility(View.GONE);
			v.setTag(holder);
			return v;
		}

		private void bindView(ViewHolder holder, int position) {
			AppDetailItem item = getEntry(position);
			// Uses the application context, so Glide ties these loads to the application rather
			// than this activity's lifecycle.
			Glide.with(getApplicationContext())
				     .load(item.iconUrl).placeholder(R.drawable.app_placeholder)
					 .error(R.drawable.app_placeholder)
					 .transform(new CenterCrop(), new RoundCornerTransform(getApplicationContext()))
					 .transition(DrawableTransitionOptions.withCrossFade())
					 .into(holder.icon);
			holder.name.setText(item.name);
			holder.size.setText(item.size);
			holder.insNum.setVisibility(View.VISIBLE);
			int downloadCount = item.downloadCount;
			String strDownloadCount = Utils.formatDownloadCount(context,
					downloadCount);
			holder.insNum.setText(strDownloadCount);
			holder.oldVersion.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.GONE);
			holder.newVersion.setVisibility(View.GONE);
			holder.size.setVisibility(View.VISIBLE);
			// Rows are recycled, so an empty description must clear the old text instead of
			// leaving it in place.
			if (!TextUtils.isEmpty(item.description))
				holder.info.setText(Html.fromHtml(HtmlTextUtil.formatHtml(item.description)));
			else
				holder.info.setText("");
			AppEntry entry = Utils.getAppEntry(item);
			entry.curPage = TAG;
			holder.button.bindEntry(entry, holder.progressView);
			holder.root.setOnClickListener(new AppClickListener(context, entry,
					TAG));
		}
	}

	/**
	 * Runs only when scrolling stops. It walks the visible positions, which count header rows, and
	 * keeps AppDetailItem rows whose appid is not "0", keyed by position minus the header count.
	 * With one header and positions 0..4 visible, the header is skipped because its item is not an
	 * AppDetailItem, and data positions 0..3 are collected. PercentController.diff compares them
	 * with visibleList, the returned positions are mapped back to entries for reporting, and
	 * visibleList becomes the new set.
	 */
	private void reportCurrentItems(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			int t = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
			int firstIndex = view.getFirstVisiblePosition();
			int lastIndex = view.getLastVisiblePosition();
			// With an empty list, lastIndex stays below the clamped firstIndex, so the loop runs
			// zero times.
			if (firstIndex < 0) {
				firstIndex = 0;
			}
			List<Integer> percentList = new ArrayList<Integer>();
			Map<Integer, AppEntry> entries = new HashMap<Integer, AppEntry>();
			for (int i = firstIndex; i <= lastIndex; i++) {
				int position = i - t;
				Object obj = view.getAdapter().getItem(i);
				if(obj instanceof AppDetailItem) {
					AppEntry entry = Utils.getAppEntry((AppDetailItem)obj);
					if (entry == null || "0".equals(entry.appid)){
						continue;
					} else {
						percentList.add(Integer.valueOf(position));
						entries.put(position, entry);
					}
				}
			}
			ArrayList<Integer> needReportList = PercentController.diff(visibleList, percentList);
			visibleList.clear();
			visibleList.addAll(percentList);
			List<AppEntry> needReportValues = new ArrayList<AppEntry>();
			for (Integer needReportKey : needReportList) {
				needReportValues.add(entries.get(needReportKey));
			}
			PercentController.report(needReportValues, SetupRecommActivity.class.getSimpleName());
		}
	}

	/**
	 * Data positions seen at the last idle report. It persists between scroll stops so that diff
	 * can compare against it.
	 */
	List<Integer> visibleList = new ArrayList<Integer>();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		reportCurrentItems(view, scrollState);
	}

	/**
	 * Runs on every scroll frame. The red-envelope pingback fires the first time any part of the
	 * banner is on screen. Every QD ad view with any visible part gets reportImpression on each
	 * call, and any suppression of repeats is left to QdBigAdView.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		ImageView mImageView = findViewById(R.id.image_red_envelope);
		if (null != mImageView ) {
			Rect redEnvelopeRect = new Rect();
			boolean envelopeVisible = mImageView.getLocalVisibleRect(redEnvelopeRect);
			if (envelopeVisible && !bRedEntrancePbSend) {
				PBReporter.sendRelativePingback(1);
				bRedEntrancePbSend = true;
				LogUtil.d("CleanReportActivity", "红包入口可见");
			}
		}
		if(mQdBigAdViewList != null && mQdBigAdViewList.size() > 0 ){
			for (int i = 0;i<mQdBigAdViewList.size();i++){
				QdBigAdView qdBigAdView = mQdBigAdViewList.get(i);
				if(qdBigAdView != null){
					Rect qdAdRect = new Rect();
					boolean visible = qdBigAdView.getLocalVisibleRect(qdAdRect);
					if (visible){
						qdBigAdView.reportImpression();
						LogUtil.d("CleanReportActivity", qdBigAdView.adTitle.getText()+" 可见");
					}
				}
			}
		}
	}

	/**
	 * Returns true when the visible rect starts at top 0, even if getLocalVisibleRect reported
	 * false. A view clipped at its top has top > 0, so the method falls back to that result.
	 */
	public boolean isVisible(View view) {
		Rect rect = new Rect();
		boolean localVisibile = view.getLocalVisibleRect(rect); // 视图是否已经显示在屏幕上，true已显示，false还未显示
		if (rect.top == 0) {
			return true;
		}
		return localVisibile;
	}

	/**
	 * H5 targets open in WebPushActivity. DeepLink targets start ACTION_VIEW in a new task, and
	 * when no app can handle them the error is only logged. Other kinds are ignored.
	 */
	@Override
	public void onAdClick(String url, AdActionInfo.AdActionTarget actionTarget, AdActionInfo.AdActionKind kind) {
		if (kind == AdActionInfo.AdActionKind.H5) {
			LogUtil.d(TAG, "跳到h5广告");
			openQdH5(url);
		} else if(kind == AdActionInfo.AdActionKind.DeepLink){
			LogUtil.d(TAG, "打开外部应用");
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				LogUtil.d(TAG, "没有可处理的应用: " + e.getMessage());
			}
		}
	}
	/**
	 * Opens the ad URL in WebPushActivity with an empty title and this class's simple name as the
	 * source.
	 */
	private void openQdH5(String url) {
		Intent intent = new Intent(this, WebPushActivity.class);
		intent.putExtra("key_from", SetupRecommActivity.class.getSimpleName());
		intent.putExtra("title", "");
		intent.putExtra("url", url);
		startActivity(intent);
	}

	public void onAdsLoaded(AdImageModel model) {
	}

	@Override
	public AdConstants.ToolModule getActionType() {
		return null;
	}

	public void onAdLoadError(String s, int adLoadErrorType, AdLoadError error) {
	}

	/**
	 * Picks slots for TT and GDT from the priority deque. A source ahead of QD gets a before slot,
	 * and a source behind QD gets an after slot. QD,GDT,TT gives GDT ad_after1 and TT ad_after2.
	 * TT,QD,GDT gives TT ad_before1 and GDT ad_after1. With only QD, or a deque size outside 1..3,
	 * both containers stay null.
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
		//获取优先级顺序
		Deque<AdConfig.AdSource> priorityDeque = reportAdManager.getPriorityQueue();

		if (priorityDeque.size() == 3) {
			// Covers the three-source orders where QD is first or last; the else branch handles QD
			// in the middle.
			if (priorityDeque.getFirst() == AdConfig.AdSource.QD || priorityDeque.getLast() == AdConfig.AdSource.QD) {
				if (priorityDeque.getFirst() == AdConfig.AdSource.QD){
					//QD,TT,GDT
					//QD,GDT,TT
					divider_after1.setVisibility(View.VISIBLE);
					ad_after1.setVisibility(View.VISIBLE);
					divider_after2.setVisibility(View.VISIBLE);
					ad_after2.setVisibility(View.VISIBLE);
					if (priorityDeque.getLast() == AdConfig.AdSource.TT) {
						gdtContainer = ad_after1;
						ttContainer = ad_after2;
					} else {
						ttContainer = ad_after1;
						gdtContainer = ad_after2;
					}
				} else {
					//GDT,TT,QD
					//TT,GDT,QD
					// QD排第三
					divider_before1.setVisibility(View.VISIBLE);
					ad_before1.setVisibility(View.VISIBLE);
					divider_before2.setVisibility(View.VISIBLE);
					ad_before2.setVisibility(View.VISIBLE);
					if (priorityDeque.getFirst() == AdConfig.AdSource.TT) {
						ttContainer = ad_before1;
						gdtContainer = ad_before2;
					} else {
						gdtContainer = ad_before1;
						ttContainer = ad_before2;
					}
				}
			} else {
				//TT,QD,GDT
				//GDT,QD,TT
				//QD在中间
				divider_before1.setVisibility(View.VISIBLE);
				ad_before1.setVisibility(View.VISIBLE);
				divider_after1.setVisibility(View.VISIBLE);
				ad_after1.setVisibility(View.VISIBLE);

				if (priorityDeque.getFirst() == AdConfig.AdSource.TT) {
					LogUtil.d("advertise_new", "广告顺序：TT,QD,GDT");
					// TT在上，GDT在下
					ttContainer = ad_before1;
					gdtContainer = ad_after1;
					// Only this order reveals the QD header container right away; in every other
					// order, handleRequestData reveals it when ads arrive.
					if (qdContainer != null) {
						qdContainer.setVisibility(View.VISIBLE);
					}
				} else {
					// GDT在上，TT在下
					gdtContainer = ad_before1;
					ttContainer = ad_after1;
				}
			}
		} else if (priorityDeque.size() == 2) {
			// Two sources: QD paired with TT or GDT fills one slot on the matching side. TT with
			// GDT fills ad_before1 and ad_before2.
			if (priorityDeque.getFirst() == AdConfig.AdSource.QD || priorityDeque.getLast() == AdConfig.AdSource.QD) {
				if (priorityDeque.getFirst() == AdConfig.AdSource.QD) {
					divider_after1.setVisibility(View.VISIBLE);
					ad_after1.setVisibility(View.VISIBLE);
					if (priorityDeque.getLast() == AdConfig.AdSource.TT) {
						ttContainer = ad_after1;
					} else {
						gdtContainer = ad_after1;
					}
				} else {
					divider_before1.setVisibility(View.VISIBLE);
					ad_before1.setVisibility(View.VISIBLE);
					if (priorityDeque.getFirst() == AdConfig.AdSource.TT) {
						ttContainer = ad_before1;
					} else {
						gdtContainer = ad_before1;
					}
				}
			} else {
				divider_before1.setVisibility(View.VISIBLE);
				ad_before1.setVisibility(View.VISIBLE);
				divider_before2.setVisibility(View.VISIBLE);
				ad_before2.setVisibility(View.VISIBLE);
				if (priorityDeque.getFirst() == AdConfig.AdSource.TT) {
					ttContainer = ad_before1;
					gdtContainer = ad_before2;
				} else {
					gdtContainer = ad_before1;
					ttContainer = ad_before2;
				}
			}
		} else if (priorityDeque.size() == 1) {
			// A lone QD source leaves both containers unassigned.
			if (priorityDeque.getFirst() != AdConfig.AdSource.QD) {
				divider_before1.setVisibility(View.VISIBLE);
				ad_before1.setVisibility(View.VISIBLE);
				if (priorityDeque.getFirst() == AdConfig.AdSource.GDT) {
					gdtContainer = ad_before1;
				} else {
					ttContainer = ad_before1;
				}
			}
		}
		// qdContainer is looked up again here in mHeader, the same header initView used.
		// handleRequestData adds its views to whatever this returns.
		qdContainer = (ViewGroup) mHeader.findViewById(R.id.qd_ad);

		if (ttContainer != null) {
			ttContainer.setVisibility(View.VISIBLE);
		}

		if (gdtContainer != null) {
			gdtContainer.setVisibility(View.VISIBLE);
		}
		// TT always goes in as the top container and GDT as the bottom one, whichever slot they
		// landed in. Either may be null.
		reportAdManager.setTopContainer(ttContainer);
		reportAdManager.setBottomContainer(gdtContainer);
	}

	@Override
	public Rect getHitAera() {
		return null;
	}
}
