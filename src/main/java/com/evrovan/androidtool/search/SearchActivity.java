/*
 * Runs the search screen: a text box with live remote suggestions, a row of search-history chips,
 * and a wall of hot apps and keywords. Every way of starting a search (keyboard enter, the search
 * button, a suggestion row, a history chip) posts MSG_COMMIT to mHandler, and the private commit
 * overload handles it. That overload saves the keyword to AccountInfo, hides the keyboard, and
 * after 200 ms opens the result screen and finishes this one. Hot words arrive asynchronously
 * through onHotwordLoadSuccess, which rebuilds the wall on the main thread. The static sEditText
 * and the isSearchListShowing flag carry the input text and the suggestion-list state across
 * lifecycle callbacks.
 */
package com.evrovan.androidtool.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.activity.ConfirmDialog;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.event.ApkInstallEvent;
import com.evrovan.androidtool.event.DownloadRemoveEvent;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.HotwordListEntity.HotwordItem;
import com.evrovan.androidtool.model.RemoteKeywordDoc;
import com.evrovan.androidtool.model.RemoteKeywordDoc.TopApp;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.LoadingView;
import com.evrovan.androidtool.view.SelectorImageButton;
import com.evrovan.androidtool.view.SelectorTextView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.yyb.YybRequests;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives callbacks from four sources: the clear-history ConfirmDialog, the suggestion list view
 * (touch), the SearchHotWords singleton (load finished) and RemoteKeywordProvider (suggestions
 * arrived).
 */
public class SearchActivity extends BaseActivity implements ConfirmDialog.ConfirmListener,
        SearchKeywordListView.KeywordListener, SearchHotWords.HotwordListener,
        RemoteKeywordProvider.AccountListener {
    /**
     * Intent and message-bundle keys. They are shared with the result screen, which receives the
     * type, keyword, app id, action and suggestion extras that commit sets.
     */
    public static final String BUNDLE_KEY_TYPE = "search_type";
    public static final String BUNDLE_KEY_HINT = "search_hint";
    public static final String BUNDLE_KEY_KEYWORD = "keyword";
    public static final String BUNDLE_KEY_APPID = "appid";
    public static final String BUNDLE_KEY_REFERER = "referer";
    /**
     * Same literal that initAnimation reads from the launching intent.
     */
    public static final String BUNDLE_KEY_FROM = "from_search";
    public static final String BUNDLE_KEY_SEARCH_APP_ACTION = "search_app_action";
    public static final String BUNDLE_KEY_SEARCH_APP_ID = "suggestion_search_app_id";
    public static final String BUNDLE_KEY_SUGGESTION_APP = "suggestion_app";
    public static final String BUNDLE_KEY_SUGGESTION_IS_QIDIAN = "suggestion_is_qidian";

    /**
     * Values of mFragmentType. The video type hides the hot-word area everywhere it is toggled.
     */
    public static final int SEARCH_TYPE_APP = 0;
    public static final int SEARCH_TYPE_VIDEO = 1;

    /**
     * Kinds of search origin carried in the MSG_COMMIT bundle. DEFAULT (0) is also what a bundle
     * without the key yields, and commit then leaves the action extra off the result intent.
     */
    public static final int SEARCH_APP_ACTION_DEFAULT = 0;
    public static final int SEARCH_APP_ACTION_INPUT = 1;
    public static final int SEARCH_APP_ACTION_SUGGESTION = 2;
    public static final int SEARCH_APP_ACTION_HOT_WORD = 3;

    /**
     * Message codes handled by mHandler; all of them run on the main thread.
     */
    public static final int MSG_SHOW_IMM = 1;
    public static final int MSG_HIDE_IMM = 2;
    public static final int MSG_COMMIT = 3;
    public static final int MSG_COMMIT_APP = 4;
    public static final int MSG_SHOW_HOTWORD = 5;

    /**
     * Values of the "from_search" extra; initAnimation skips the back-button fade only for
     * FROM_RESULT.
     */
    public static final int FROM_MAIN = 1;
    public static final int FROM_RESULT = 2;
    public static final String FROM_APP_FOLDER = "app_folder";

    private LinearLayout mLayoutHotSearch;
    private LinearLayout mLayoutAppKeys;
    private LinearLayout mLayoutGameKeys;
    private TextView changeBtn;
    private LinearLayout mSearchHistoryView;
    private View mGradientBg;
    private ImageView cleanHisBtn;

    private ConfirmDialog mDeleteHistoryDialog;
    /**
     * mHotwordLayout holds the whole hot-word area; mHotWallLayout is swapped with mLoadingView
     * while hot words are loading.
     */
    private View mHotwordLayout, mHotWallLayout;
    /**
     * Holds the search-history chips. It is shown by changeViewStatus only while the suggestion
     * list is not visible and history exists.
     */
    private View mKeywordLayout;
    private EditText mInput;
    private ImageView mClearText;
    private SearchKeywordListView mSuggestionListView;
    private InputMethodManager mImm;
    private SelectorTextView searchBtn;
    private SelectorImageButton backBtn;
    private LoadingView mLoadingView;

    /**
     * Backs mSuggestionListView. Its historyItems rows come first, followed by the remote entries
     * set in onGetRemoteKeywords.
     */
    private SearchKeywordAdapter mKeywordAdapter;
    private String mReferer;
    /**
     * Set only in showSearchList when the adapter has rows, and cleared in hideSearchList.
     * onResume uses it to decide whether to re-request suggestions or hide the list.
     */
    private boolean isSearchListShowing = false;
    /**
     * Static copy of the current input text. It is updated on each text change, on start, restart
     * and new intent, and set to null by the clear button.
     */
    public static String sEditText;
    private RemoteKeywordProvider mRemoteProvider;
    /**
     * True once a suggestion response had at least one keyword. It is reported with the committed
     * query and reset in commit and onResume.
     */
    private boolean hasGotSuggestion = false;
    private int mFragmentType;
    private boolean mCheckBackToHome;
    /**
     * Hint text from the intent, used as the query when the input is empty.
     */
    private String mHintKey;
    /**
     * Keyword passed in the intent. The first text change equal to it skips the suggestion request
     * and then clears it.
     */
    private String mKeyword;
    /**
     * Hot-search entries last sent to reportUninstalledApps; initHotSearchLayout compares against
     * it to avoid sending the same list again.
     */
    private List<AppEntry> lastReportList;
    private List<HotSearchItemView> hotSearchViews = new ArrayList<HotSearchItemView>();
    /**
     * Set in onPause so that the next onResume refreshes the hot-search item views.
     */
    private boolean isPaused = false;

    public Set<String> mBidAppids = new HashSet<String>();

    /**
     * Serializes UI actions on the main thread. Listeners and child views (the adapter and each
     * CacheInfo row receive this handler) post messages here instead of calling commit directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String query;
            switch (msg.what) {
                case MSG_SHOW_IMM:
                    mImm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
                    break;
                case MSG_HIDE_IMM:
                    hideImm();
                    break;
                case MSG_COMMIT:
                    query = (String) msg.obj;
                    // getData() returns an empty Bundle when none was attached, as with history
                    // chips. In that case the action reads as 0 (DEFAULT), the app id as null and
                    // the flag as false, so control takes the commit(query, action) branch.
                    int searchAppAction = msg.getData().getInt(BUNDLE_KEY_SEARCH_APP_ACTION);
                    String appId = msg.getData().getString(BUNDLE_KEY_SEARCH_APP_ID);
                    TopApp app = msg.getData().getParcelable(BUNDLE_KEY_SUGGESTION_APP);
                    boolean isQiDian = msg.getData().getBoolean(BUNDLE_KEY_SUGGESTION_IS_QIDIAN, false);
                    // Only suggestion clicks forward the app id, top app and flag. Every other
                    // action goes through commit(query, action), which passes an empty app id and
                    // no app.
                    if (searchAppAction == SEARCH_APP_ACTION_SUGGESTION) {
                        if (app != null) {
                            commit(query, appId, searchAppAction, app, isQiDian);
                        } else {
                            commit(query, appId, searchAppAction, null, isQiDian);
                        }
                    } else {
                        commit(query, searchAppAction);
                    }
                    break;
                // Here msg.obj is passed as the app id, while the query is the current input text
                // rather than the message payload.
                case MSG_COMMIT_APP:
                    query = (String) msg.obj;
                    commit(mInput.getText().toString(), query);
                    break;
                // Sent after hot words finish loading. It replaces the loading view with the wall
                // and rebuilds the hot, app and game sections from the SearchHotWords data.
                case MSG_SHOW_HOTWORD:
                    if (mFragmentType == SearchActivity.SEARCH_TYPE_VIDEO) {
                        mHotwordLayout.setVisibility(View.GONE);
                    } else {
                        showLoadHotWordView(false);
                        initHotSearchLayout();
                        initAppSearchKey();
                        initGameSearchKey();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes both a content layout and a title layout; the back and search buttons
        // (left_button, right_view) are looked up from the title.
        setContentView(R.layout.layout_activity_search, R.layout.search_title_layout);
        mLoadingView = (LoadingView) findViewById(R.id.loading_hotword_view);
        mHotWallLayout = (View) findViewById(R.id.rl_hot_key_wall);

        Intent intent = getIntent();
        mFragmentType = intent.getIntExtra(SearchActivity.BUNDLE_KEY_TYPE, SEARCH_TYPE_APP);
        mHintKey = intent.getStringExtra(BUNDLE_KEY_HINT);
        mReferer = intent.getStringExtra(BUNDLE_KEY_REFERER);

        // A launch from the permanent notification sends a click pingback of type 5. commit later
        // clears this referer so the click is not treated as a notification launch again.
        if (!TextUtils.isEmpty(mReferer)
                && mReferer.equals("notification_permanent_search")) {
            Map<String, String> values = new HashMap<String, String>();
            values.put("type", "5");
            PingbackSender.send("weather_notification_click", values);
        }

        // Video search shows no hot words, so it neither shows the loading view nor listens for
        // hot-word loads.
        if (mFragmentType != SEARCH_TYPE_VIDEO) {
            showLoadHotWordView(true);
            SearchHotWords.getInstance().setListener(this);
        }

        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // History must be loaded before initViewWidget builds the history chips from AccountInfo.
        AccountInfo.getInstance().load();
        mRemoteProvider = new RemoteKeywordProvider(this);
        // The adapter and its handler must exist before initViewWidget attaches the adapter to the
        // suggestion list.
        mKeywordAdapter = new SearchKeywordAdapter(this, mFragmentType, "suggestion");
        mKeywordAdapter.setHandler(mHandler);
        PreferenceUtil.setOnlyHome(this, 1);
        // initViewWidget assigns mHotwordLayout and mKeywordLayout, which the text watcher
        // installed by initView uses. Both must run before setText below, because setText fires
        // that watcher.
        initViewWidget();
        initView();
        initAnimation();
        if (getIntent() != null) {
            mKeyword = getIntent().getStringExtra("keyword");
            // Setting the intent keyword triggers afterTextChanged. Because the text equals
            // mKeyword, no suggestion request is made for it.
            if (mKeyword != null) {
                mInput.setText(mKeyword);
            }
            CharSequence text = mInput.getText();
            // Places the cursor after the preset text so typing continues at the end.
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
        registerEventBus();

        PingbackSender.send("search_entrance_click");
    }

    /**
     * Guarded because onNewIntent calls it again on an already registered instance, and EventBus
     * rejects registering the same subscriber twice.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Guarded so that unregistering an instance that is not registered is skipped.
     */
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        sEditText = mInput.getText().toString();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sEditText = mInput.getText().toString();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sEditText = mInput.getText().toString();
        if (isSearchListShowing) {
            hideSearchList();
        }
        registerEventBus();
    }

    /**
     * Resets the screen on every return. It shows the keyboard after 300 ms, hides the history row
     * so changeViewStatus can decide its visibility again, and re-requests suggestions for
     * sEditText if the list was open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(mInput.getText().toString())) {
            mClearText.setVisibility(View.GONE);
        } else {
            mClearText.setVisibility(View.VISIBLE);
        }
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_IMM, 300);
        hasGotSuggestion = false;
        refreshList();
        mKeywordLayout.setVisibility(View.GONE);
        if (mFragmentType == SEARCH_TYPE_VIDEO) {
            mHotwordLayout.setVisibility(View.GONE);
        } else {
            mHotwordLayout.setVisibility(View.VISIBLE);
            if (isSearchListShowing && !TextUtils.isEmpty(sEditText)) {
                mRemoteProvider.requestSuggest(sEditText);
            }
        }
        // If no list was showing, the list view is forced gone so changeViewStatus sees it as not
        // visible.
        if (!isSearchListShowing)
            hideSearchList();
        changeViewStatus();
        if (isPaused) {
            refreshHotSearch();
        }
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Re-renders each hot-search item, for example after an install or a removed download changes
     * its state. It does nothing while the hot area is hidden or empty.
     */
    private void refreshHotSearch() {
        if (mLayoutHotSearch.getVisibility() != View.VISIBLE || hotSearchViews.isEmpty()) {
            return;
        }
        for (HotSearchItemView hotSearchView : hotSearchViews) {
            hotSearchView.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // Marks this exit as a back navigation so that finish() calls checkBackToHome.
        mCheckBackToHome = true;
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // A zero transition removes the closing animation; this is set after super.finish().
        overridePendingTransition(0, 0);
        checkBackToHome();
    }

    /**
     * Returns to the market home page only after back navigation (back key or back button) and
     * only when a referer is present. Finishing from commit leaves the flag false.
     */
    private void checkBackToHome() {
        if (mCheckBackToHome && !TextUtils.isEmpty(mReferer)) {
            MobileTools.backToMarketHomePage(mReferer);
        }

    }

    /**
     * Downloads the hot-app list at most once per calendar day. The fetch is skipped when cached
     * JSON exists and its save time has the same day-of-year as now. A successful response stores
     * the time and the body under the two preference keys; errors leave the cache unchanged.
     */
    private void requestSearchHotApps() {
        final long lastHotListTime = PreferenceUtil.getLong(this, "search_hot_list_time", 0);
        String json = PreferenceUtil.getString(this, "search_hot_list", "");
        if (!TextUtils.isEmpty(json)) {
            Calendar preCal = Calendar.getInstance();
            preCal.setTimeInMillis(lastHotListTime);
            Calendar curCalendar = Calendar.getInstance();
            if (curCalendar.get(Calendar.DAY_OF_YEAR) == preCal.get(Calendar.DAY_OF_YEAR)) {
                return;
            }
        }
        NetworkRequest.get(AppConstants.SEARCH_HOT_APPS_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String json) {
                saveHotList(json);
            }

            private void saveHotList(String result) {
                PreferenceUtil.putLong(SearchActivity.this, "search_hot_list_time", System.currentTimeMillis());
                PreferenceUtil.putString(SearchActivity.this, "search_hot_list", result);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing
            }
        });
    }

    /**
     * Swaps the loading view with the hot-word wall: true shows the loader on a light background,
     * false shows the wall.
     */
    private void showLoadHotWordView(boolean isShow) {
        if (isShow) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setBackgroundColor(Color.parseColor("#f7f9fb"));
            mHotWallLayout.setVisibility(View.GONE);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mHotWallLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the input box, the clear button, the hint, the enter key, the text watcher, and the
     * back and search buttons.
     */
    private void initView() {
        mClearText = (ImageView) findViewById(R.id.search_keyword_clean);
        mClearText.setVisibility(View.GONE);
        mInput = (EditText) findViewById(R.id.search_keyword_input);
        mClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which hides the
                // suggestions and shows the hot words again.
                mInput.setText(null);
                sEditText = null;
                if (mSuggestionListView != null) {
                    refreshList();
                }
            }
        });
        mInput.requestFocus();
        // Delayed so the keyboard request comes after the window has focus; onResume posts the
        // same request through MSG_SHOW_IMM.
        mInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                mImm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        String hintKey = mHintKey;
        // Screens taller than 1000 pixels get the longer formatted hint. An empty hint key falls
        // back to the app name, which overrides the formatted text.
        if (dm.heightPixels > 1000) {
            hintKey = String.format(getString(R.string.search_someone_searching), mHintKey);
        }
        if (TextUtils.isEmpty(mHintKey))
            hintKey = getString(R.string.app_name);
        mInput.setHint(hintKey);
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts only to the key-down of an enter key (IME_NULL), so the key-up does not
                // post a second commit.
                if ((actionId == EditorInfo.IME_NULL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String query = mInput.getText().toString();
                    // An empty input searches the hint keyword. If the hint is empty too, commit
                    // shows the no-keyword toast.
                    if (TextUtils.isEmpty(query)) {
                        query = mHintKey;
                    }
                    Message msg = mHandler.obtainMessage(MSG_COMMIT, query);
                    Bundle bundle = new Bundle();
                    bundle.putInt(BUNDLE_KEY_SEARCH_APP_ACTION, SEARCH_APP_ACTION_INPUT);
                    msg.setData(bundle);
                    msg.sendToTarget();
                    return true;
                } else {
                    return false;
                }
            }
        });
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                sEditText = arg0.toString();
                if (TextUtils.isEmpty(mInput.getText().toString())) {
                    mClearText.setVisibility(View.GONE);
                } else {
                    mClearText.setVisibility(View.VISIBLE);
                }

                // Empty text brings back the hot words and history (for app search). Non-empty
                // text hides them and asks for suggestions, which later appear through
                // onGetRemoteKeywords.
                if (TextUtils.isEmpty(arg0.toString())) {
                    if (mFragmentType == SearchActivity.SEARCH_TYPE_VIDEO) {
                        mHotwordLayout.setVisibility(View.GONE);
                    } else {
                        hideSearchList();
                        mHotwordLayout.setVisibility(View.VISIBLE);
                    }
                    changeViewStatus();
                } else {
                    mHotwordLayout.setVisibility(View.GONE);
                    mKeywordLayout.setVisibility(View.GONE);
                    if (mFragmentType == SearchActivity.SEARCH_TYPE_VIDEO) {
                        hideSearchList();
                    } else if (!TextUtils.equals(sEditText, mKeyword)) {
                        mRemoteProvider.requestSuggest(sEditText);
                    } else {
                        mKeyword = "";
                    }

                    // An input pingback is sent for every non-empty change, including each
                    // keystroke.
                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put("query", arg0.toString());
                    PingbackSender.send("search_user_input", values);
                    LogUtil.d("user_input", "user_input in text change pb : " + arg0.toString());
                }
            }
        });
        backBtn = (SelectorImageButton) findViewById(R.id.left_button);
        searchBtn = (SelectorTextView) findViewById(R.id.right_view);
        // Setting mCheckBackToHome before finish() lets checkBackToHome return to the market home
        // page.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBackToHome = true;
                finish();
            }
        });
        // Same commit path as the enter key, with the hint used as the query when the input is
        // empty.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = mInput.getText().toString();
                if (TextUtils.isEmpty(query)) {
                    query = mHintKey;
                }
                Message msg = mHandler.obtainMessage(MSG_COMMIT, query);
                Bundle bundle = new Bundle();
                bundle.putInt(BUNDLE_KEY_SEARCH_APP_ACTION, SEARCH_APP_ACTION_INPUT);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        });
    }

    /**
     * Opens the list only when it and the history row are both gone and the input has text. The
     * entrance animation and the isSearchListShowing flag are applied only when the adapter has
     * rows, so an empty result leaves the view visible while the flag stays false.
     */
    private void showSearchList() {
        if (mSuggestionListView.getVisibility() == View.GONE && mKeywordLayout.getVisibility() == View.GONE &&
                !TextUtils.isEmpty(mInput.getText().toString())) {
            mSuggestionListView.setVisibility(View.VISIBLE);
            if (mKeywordAdapter.getCount() != 0 && !isSearchListShowing) {
                isSearchListShowing = true;
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.hot_queries_fragment_in);
                mSuggestionListView.startAnimation(animation);
            }
        }
    }

    private void hideSearchList() {
        mSuggestionListView.setVisibility(View.GONE);
        isSearchListShowing = false;
    }

    /**
     * Saves history so keywords added through commit persist, then drops the last reported
     * hot-search list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        AccountInfo.getInstance().save();
        if (lastReportList != null) {
            lastReportList.clear();
            lastReportList = null;
        }
    }

    /**
     * EventBus calls these three handlers on the main thread; each re-renders the hot-search
     * items.
     */
    public void onEventMainThread(ApkInstallEvent event) {
        refreshHotSearch();
    }

    @Override
    public void onEventMainThread(PackageAddEvent event) {
        refreshHotSearch();
    }

    public void onEventMainThread(DownloadRemoveEvent event) {
        refreshHotSearch();
    }

    /**
     * Public shortcuts into the private commit. Without an action they use DEFAULT, so no action
     * extra is put on the intent.
     */
    public void commit(String query, String appId) {
        commit(query, appId, SEARCH_APP_ACTION_DEFAULT, null, false);
    }

    public void commit(String query) {
        commit(query, "");
    }

    public void commit(String query, int searchAppAction) {
        commit(query, "", searchAppAction, null, false);
    }

    /**
     * An empty query shows a toast and keeps focus. Otherwise the keyword is stored and saved, the
     * keyboard is hidden, and after 200 ms the result screen starts and this screen finishes.
     */
    private void commit(final String query, final String appId, final int action, final TopApp app, final boolean isQiDian) {
        if (TextUtils.isEmpty(query)) {
            Utils.showToast(getApplicationContext(), R.string.search_nokeyword_toast, Toast.LENGTH_SHORT);
            mInput.requestFocus();
        } else {
            AccountInfo.getInstance().addKeyword(query);
            AccountInfo.getInstance().save();
            hideImm();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Class clz;
                    try {
                        // The result activity class is looked up by name; if it is not found, the
                        // screen just finishes without a search.
                        clz = Class.forName("com.evrovan.androidtool.search.MultiSearchResultActivity");
                        Intent intent = new Intent(getApplicationContext(), clz);
                        if (action != SEARCH_APP_ACTION_DEFAULT) {
                            intent.putExtra(BUNDLE_KEY_SEARCH_APP_ACTION, action);
                        }
                        intent.putExtra(SearchActivity.BUNDLE_KEY_TYPE, mFragmentType);
                        intent.putExtra(BUNDLE_KEY_KEYWORD, query);
                        intent.putExtra("from", mReferer);
                        if (!TextUtils.isEmpty(appId))
                            intent.putExtra(BUNDLE_KEY_APPID, appId);
                        if (action == SEARCH_APP_ACTION_SUGGESTION && app != null) {
                            intent.putExtra(BUNDLE_KEY_SUGGESTION_APP, app);
                        }
                        intent.putExtra(BUNDLE_KEY_SUGGESTION_IS_QIDIAN, isQiDian);

                        startActivity(intent);
                        // Clearing the referer after a notification-launched search means
                        // checkBackToHome has no referer to return to. It also clears the
                        // notification extra on this intent.
                        if (!TextUtils.isEmpty(mReferer) &&
                                mReferer.equals("notification_permanent_search")) {
                            mReferer = "";
                            getIntent().putExtra("from_notification_extra", "");
                        }
                        finish();
                        // Reports the committed query together with the text actually typed and
                        // whether suggestions were received, then resets the suggestion flag.
                        PBManager.getInstance().collectSearchKeyword(query, mInput.getText().toString(), hasGotSuggestion, mFragmentType);
                        hasGotSuggestion = false;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            }, 200);
        }
    }

    /**
     * Fades in the title buttons. The back button is skipped when launched with from_search ==
     * FROM_RESULT (2); a missing extra defaults to 1.
     */
    private void initAnimation() {
        Intent intent = getIntent();
        int from_search = 1;
        if (intent != null) {
            from_search = intent.getIntExtra("from_search", 1);
        }

        if (from_search != FROM_RESULT) {
            ((ImageButton) findViewById(R.id.left_button)).startAnimation(AnimationUtils
                    .loadAnimation(getApplicationContext(), R.anim.fade_in));
        }
        findViewById(R.id.right_view).startAnimation(AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.fade_in));
    }

    /**
     * Finds the suggestion list, the history row and the hot-word wall sections, attaches their
     * listeners, and fills them from current data.
     */
    private void initViewWidget() {
        mHotwordLayout = findViewById(R.id.hotword_layout);
        mKeywordLayout = findViewById(R.id.keyword_layout);
        mSuggestionListView = (SearchKeywordListView) findViewById(R.id.key_suggestion_list);
        mSuggestionListView.setAdapter(mKeywordAdapter);
        mSuggestionListView.setListener(this);
        mSuggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The first rows are the history words; later positions are shifted back by the
                // number of history rows, so the index addresses the adapter's remote entries. With
                // 3 history rows, a tap on position 4 reads item 1.
                int index = arg2 - mKeywordAdapter.historyItems.size();
                // Negative indexes read from historyItems by the raw position; others read the
                // adapter's remote keyword at the shifted index.
                String query = index < 0 ? mKeywordAdapter.historyItems.get(arg2) : (String) mKeywordAdapter.getItem(index);
                String appId = mKeywordAdapter.getAppId(index);
                Message msg = mHandler.obtainMessage(MSG_COMMIT, query);
                Bundle bundle = new Bundle();
                // Marked as a suggestion, so the handler forwards appId. No top-app parcel is
                // attached, so app arrives as null.
                bundle.putInt(BUNDLE_KEY_SEARCH_APP_ACTION, SEARCH_APP_ACTION_SUGGESTION);
                bundle.putString(BUNDLE_KEY_SEARCH_APP_ID, appId);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                PBManager.getInstance().collectSearchKeywordPre(query, appId, 4);

                HashMap<String, String> values = new HashMap<String, String>();
                values.put("appid", appId);
                values.put("suggestion", query);
                values.put("input", mInput.getText().toString());
                // The list position, 1-based: index 1 with 3 history rows is reported as position 5.
                values.put("position", String.valueOf(arg2 + 1));
                PingbackSender.send("normal_suggestion_click", values);
            }
        });

        // for search hotword wall.
        mLayoutHotSearch = (LinearLayout) findViewById(R.id.linear_hot_search);
        mLayoutAppKeys = (LinearLayout) findViewById(R.id.linear_app_keys);
        mLayoutGameKeys = (LinearLayout) findViewById(R.id.linear_game_keys);
        changeBtn = (TextView) findViewById(R.id.btn_change);
        cleanHisBtn = (ImageView) findViewById(R.id.btn_clean_his);
        cleanHisBtn.setOnClickListener(new CleanHistoryClickListener());
        // Forces SearchHotWords to refresh and rebuilds all three sections. Passing true reports
        // the hot entries even if they match the last report.
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackSender.send("btn_change_click");
                SearchHotWords.getInstance().refresh(true);
                initHotSearchLayout(true);
                initAppSearchKey();
                initGameSearchKey();
            }
        });

        mSearchHistoryView = (LinearLayout) findViewById(R.id.keyword_list);
        mGradientBg = findViewById(R.id.bg_gradient);

        initSearchHistory();
        initHotSearchLayout();
        initAppSearchKey();
        initGameSearchKey();
    }

    /**
     * Rebuilds one chip per history keyword and shows the edge gradient when the chips likely
     * overflow 320 dp. Each chip counts its truncated text width plus 18 dp, and each gap between
     * chips counts 6 dp. For example, three chips with 80 dp of text give 3 × 98 + 12 = 306 dp, so
     * the gradient stays hidden.
     */
    private void initSearchHistory() {
        try {
            mSearchHistoryView.removeAllViews();
            List<String> history = AccountInfo.getInstance().getHistory(null);
            if (history == null || history.isEmpty()) {
                return;
            }
            int totalTextWidth = 0;
            int count = history.size();
            for (int i = 0; i < count; i++) {
                View v = View.inflate(this, R.layout.layout_hotword_key_tv, null);
                SelectorTextView tv = (SelectorTextView) v.findViewById(R.id.hot_word_tv);
                String keyword = history.get(i);
                tv.setText(getDisplayText(keyword));
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.rightMargin = Utils.dp2px(this, 6);
                totalTextWidth += tv.getPaint().measureText(getDisplayText(keyword)) + Utils.dp2px(this, 18);
                tv.setOnClickListener(new HistoryItemClickListener(keyword, i));
                mSearchHistoryView.addView(tv, params);
            }
            mGradientBg.setVisibility(View.GONE);
            if (totalTextWidth + Utils.dp2px(this, 6) * (count - 1) > Utils.dp2px(this, 320)) {
                mGradientBg.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Nothing
        }
    }

    /**
     * Rebuilds the hot row without forcing a report; a report is sent only if the entries changed.
     */
    private void initHotSearchLayout() {
        initHotSearchLayout(false);
    }

    /**
     * Interleaves hot and wall words (hot [A,B,C] with wall [X,Y] gives A,X,B,Y,C). It stops once
     * more than five are gathered, so at most six. Entries whose bid is not "1" are reported when
     * changed, and the first five are shown as item views.
     */
    private void initHotSearchLayout(boolean needReport) {
        try {
            mLayoutHotSearch.removeAllViews();
            hotSearchViews.clear();
            List<HotwordItem> hotWords = new ArrayList<HotwordItem>();
            List<HotwordItem> hotWordsT = SearchHotWords.getInstance().getHotWords();
            List<HotwordItem> wallWordsT = SearchHotWords.getInstance().getWallWords();
            int hotSize = hotWordsT == null ? 0 : hotWordsT.size();
            int wallSize = wallWordsT == null ? 0 : wallWordsT.size();
            int maxSize = Math.max(hotSize, wallSize);
            for (int i = 0; i < maxSize; i++) {
                if (hotSize > i) {
                    hotWords.add(hotWordsT.get(i));
                }
                if (wallSize > i) {
                    hotWords.add(wallWordsT.get(i));
                }
                // Lists supply items in pairs until one runs out, so this check stops at six items
                // at most.
                if (hotWords.size() > 5) {
                    break;
                }
            }

            ArrayList<AppEntry> entryList = new ArrayList<AppEntry>();
            if (hotWords != null) {
                for (HotwordItem item : hotWords) {
                    AppEntry appEntry = item.getAppEntry();
                    // Entries with bid "1" are left out of the report list but are still
                    // displayed.
                    if (!"1".equals(appEntry.bid))
                        entryList.add(appEntry);
                }
            }

            boolean listChanged = true;
            // The list counts as unchanged only when it has the same size and equal entries in the
            // same order as the previous report.
            if (lastReportList != null && lastReportList.size() == entryList.size()) {
                listChanged = false;
                for (int i = 0; i < lastReportList.size(); i++) {
                    if (!lastReportList.get(i).equals(entryList.get(i))) {
                        listChanged = true;
                        break;
                    }
                }
            }
            if (listChanged || needReport) {
                lastReportList = entryList;
                YybRequests.reportUninstalledApps(entryList, AppConstants.HOT_SEARCH_REPORT_KEY);
            }

            int count = hotWords.size();
            if (count > 5) {
                count = 5;
            }
            for (int i = 0; i < count; i++) {
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                // The fifth item (index 4), the last one shown, gets no right margin. The others
                // use the dimension resource, or 45 dp on 1080- or 1440-pixel-wide screens with
                // the matching density constants.
                if (i == 4) {
                    params.rightMargin = Utils.dp2px(this, 0);
                } else {
                    params.rightMargin = (int) getResources().getDimension(R.dimen.hot_search_app_margin_right);
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    if (dm.density == AppConstants.DENSITY_1080P && dm.widthPixels == 1080) {
                        params.rightMargin = Utils.dp2px(this, 45);
                    }
                    if (dm.density >= AppConstants.DENSITY_1440P && dm.widthPixels == 1440) {
                        params.rightMargin = Utils.dp2px(this, 45);
                    }
                }

                // Each item view receives the shared mBidAppids set, and every view created here
                // is kept in hotSearchViews for refreshHotSearch.
                HotSearchItemView hotSearchItemView = new HotSearchItemView(this, mBidAppids);
                hotSearchItemView.setData(hotWords.get(i).getAppEntry());
                mLayoutHotSearch.addView(hotSearchItemView, params);
                hotSearchViews.add(hotSearchItemView);
            }
        } catch (Exception e) {
            // Nothing
        }
    }

    /**
     * Shows app words two per row, using at most the first 12 (six rows). With an odd count the
     * last word is left out: seven words give rows (0,1), (2,3), (4,5).
     */
    private void initAppSearchKey() {
        try {
            mLayoutAppKeys.removeAllViews();
            List<HotwordItem> appWords = SearchHotWords.getInstance().getAppWords();
            if (appWords == null || appWords.isEmpty()) {
                return;
            }
            int count = appWords.size();
            if (count > 12) {
                count = 12;
            }
            for (int i = 0; i < count - 1; i += 2) {
                // Each row gets mHandler so it can post to the handlers above; the third argument
                // is 0 here and 1 for game rows.
                CacheInfo cacheInfo = new CacheInfo(this, mHandler, 0);
                HotwordItem left = appWords.get(i);
                HotwordItem right = appWords.get(i + 1);
                cacheInfo.setItems(left, right);
                mLayoutAppKeys.addView(cacheInfo);
            }
        } catch (Exception e) {
            // Nothing
        }
    }

    /**
     * Same pairing as initAppSearchKey, applied to game words: at most 12 words in six rows, and
     * an odd last word is dropped.
     */
    private void initGameSearchKey() {
        try {
            mLayoutGameKeys.removeAllViews();
            List<HotwordItem> gameWords = SearchHotWords.getInstance().getGameWords();
            if (gameWords == null || gameWords.isEmpty()) {
                return;
            }
            int count = gameWords.size();
            if (count > 12) {
                count = 12;
            }
            for (int i = 0; i < count - 1; i += 2) {
                CacheInfo cacheInfo = new CacheInfo(this, mHandler, 1);
                HotwordItem left = gameWords.get(i);
                HotwordItem right = gameWords.get(i + 1);
                cacheInfo.setItems(left, right);
                mLayoutGameKeys.addView(cacheInfo);
            }
        } catch (Exception e) {
            // Nothing
        }
    }

    /**
     * Strings longer than 10 characters become their first 9 characters plus "..."; an
     * 11-character keyword is shown as 12 characters. Strings of 10 or fewer are unchanged.
     */
    private String getDisplayText(String str) {
        int length = str.length();
        if (length > 10) {
            str = str.substring(0, 9) + "...";
        }
        return str;
    }

    /**
     * Sends a history keyword as a search, ignoring repeat taps on the same chip within one
     * second.
     */
    public class HistoryItemClickListener implements View.OnClickListener {
        public static final int clickInterval = 1000;
        private long lastClickTime = 0;

        private String keyword;
        private int position;

        public HistoryItemClickListener(String key, int position) {
            this.keyword = key;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            long currentTime = calendar.getTimeInMillis();
            if (currentTime - lastClickTime > clickInterval) {
                lastClickTime = currentTime;
                if (mHandler != null) {
                    // The message carries no bundle, so the handler reads action DEFAULT and
                    // searches the keyword with no app id.
                    Message msg = mHandler.obtainMessage(MSG_COMMIT, keyword);
                    mHandler.sendMessage(msg);
                    // Reports the chip's index within the history row along with the keyword.
                    PBManager.getInstance().collectSearchKeywordPre(keyword, position, 2);
                }
            }
        }
    }

    /**
     * Opens a confirmation before clearing history; the dialog answers through onLeftBtnClick
     * (cancel) and onRightBtnClick (confirm).
     */
    public class CleanHistoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mDeleteHistoryDialog = new ConfirmDialog(SearchActivity.this, SearchActivity.this);
            mDeleteHistoryDialog.setContent(getString(R.string.search_removeall_title),
                    getString(R.string.search_removeall_note),
                    getString(R.string.cancel),
                    getString(R.string.comfirm));
            mDeleteHistoryDialog.show();
            PingbackSender.send("btn_clean_his_click");
        }
    }

    /**
     * Updates the history row only while the suggestion list is not visible. The row is shown when
     * history has entries and hidden otherwise.
     */
    private void changeViewStatus() {
        if (mSuggestionListView.getVisibility() != View.VISIBLE) {
            List<String> hisList = AccountInfo.getInstance().getHistory(null);
            if (hisList != null && hisList.size() > 0) {
                mKeywordLayout.setVisibility(View.VISIBLE);
                mSearchHistoryView.setVisibility(View.VISIBLE);
            } else {
                mKeywordLayout.setVisibility(View.GONE);
                mSearchHistoryView.setVisibility(View.GONE);
            }
        }
    }

    private void hideImm() {
        if (mImm != null) {
            mImm.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void refreshList() {
    }

    /**
     * Gives the adapter the keywords, app ids and top apps along with the text typed now, then
     * tries to open the list.
     */
    @Override
    public void onGetRemoteKeywords(List<String> keywords, List<String> appIds, List<RemoteKeywordDoc.TopApp> topAppList) {
        mKeywordAdapter.setRemoteData(keywords, appIds, topAppList, mInput.getText().toString());
        showSearchList();
        if (keywords != null && keywords.size() > 0) {
            hasGotSuggestion = true;
        }
    }

    /**
     * Called by SearchHotWords when its data is ready; the work is routed through the handler so
     * the wall is rebuilt on the main thread.
     */
    @Override
    public void onHotwordLoadSuccess() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SHOW_HOTWORD);
        }
    }

    @Override
    public void onLeftBtnClick() {
        if (mDeleteHistoryDialog != null) {
            mDeleteHistoryDialog.dismiss();
        }
    }

    /**
     * Confirming clears and saves the history, then hides the history row if no suggestions are
     * visible.
     */
    @Override
    public void onRightBtnClick() {
        if (mDeleteHistoryDialog != null) {
            mDeleteHistoryDialog.dismiss();
        }
        AccountInfo.getInstance().clearHistory();
        AccountInfo.getInstance().save();
        changeViewStatus();
    }

    /**
     * Called by the suggestion list view; it hides the keyboard through MSG_HIDE_IMM.
     */
    @Override
    public void onListTouchListener() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_HIDE_IMM);
        }
    }
}
