/*
 * Hosts NormalListFragment under a title bar with a search icon that opens SearchActivity.
 * getExtra copies the launch extras into fields, and init sets the title and adds the fragment,
 * giving it the whole extras bundle as arguments. The static start methods build the launching
 * intent, either from separate values or from a ready bundle.
 */
package com.evrovan.androidtool.home.branch.sublist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.search.SearchActivity;

public class NormalListActivity extends BaseActivity {
    /**
     * start(context, url, refPage, curPage) sets only the ref page, current page and URL keys; the
     * others can only arrive through the bundle overload.
     */
    public static final String EXTRA_CUR_PAGE = "_cur_page";
    protected static final String EXTRA_LOCAL_DATA = "_local_data";
    public static final String EXTRA_PAGE_LIMIT = "_page_limit";
    public static final String EXTRA_REF_PAGE = "_ref_page";
    public static final String EXTRA_START = "_start";
    public static final String EXTRA_TITLE = "_title";
    public static final String EXTRA_URL = "_url";

    private Bundle bundle;
    private int limit;
    private String localData;
    private String mCurPage;
    private String mPrePage;
    private String mTitle;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment, R.layout.nomal_title_layout);
        setRightViewIcon(R.drawable.home_search);
        // Must run before init, which reads mTitle and bundle.
        getExtra();
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getExtra();
    }

    private void getExtra() {
        bundle = getIntent().getExtras();
        // With no extras every field keeps its default of null or 0.
        if (bundle != null) {
            mTitle = bundle.getString(EXTRA_TITLE);
            mPrePage = bundle.getString(EXTRA_REF_PAGE);
            // Current page falls back to "normal_list" and the page limit to 20 when the keys are
            // absent.
            mCurPage = bundle.getString(EXTRA_CUR_PAGE, "normal_list");
            url = bundle.getString(EXTRA_URL);
            localData = bundle.getString(EXTRA_LOCAL_DATA);
            limit = bundle.getInt(EXTRA_PAGE_LIMIT, 20);
        }
    }

    private void init() {
        // A missing or empty title falls back to a fixed default title.
        setTitle(TextUtils.isEmpty(mTitle) ? "更多游戏" : mTitle);
        // After recreation the fragment manager has already restored the fragment, so adding again
        // would duplicate it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null) {
            return;
        }
        // The fragment reads the same extras keys from its arguments; the bundle is null when the
        // intent had no extras.
        Fragment fragment = Fragment.instantiate(this, NormalListFragment.class.getName(), bundle);
        // commitAllowingStateLoss does not throw if the activity state was already saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onRightViewClicked(View view) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    public static void start(Context context, String url, String refPage, String curPage) {
        Intent intent = new Intent();
        intent.setClass(context, NormalListActivity.class);
        intent.putExtra(EXTRA_REF_PAGE, refPage);
        intent.putExtra(EXTRA_CUR_PAGE, curPage);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, NormalListActivity.class);
        if (bundle != null) {
            // A null bundle starts the activity with no extras, so the default title and no URL
            // are used.
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
}
