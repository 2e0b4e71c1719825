/*
 * Shows the voice assistant guide: on creation it requests guide groups from the guide URL and, on
 * success, adds one GuideListView per group to a container, marking the last one. The LoadingView
 * shows progress, switches to an error state on failure or a null response, and repeats the
 * request through its reload listener. A guide page state pingback is sent with type 1 on creation
 * and type 0 on destruction.
 */
package com.evrovan.androidtool.voiceassistant;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SafeBaseActivity;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.view.LoadingView;
import com.evrovan.androidtool.view.SelectorImageButton;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

public class VoiceGuideActivity extends SafeBaseActivity implements Response.ErrorListener, Response.Listener<GuideGroupEntity> {
    /**
     * Sent as the iv query parameter of every guide request.
     */
    private static final int API_VERSION = 71;
    private LinearLayout mContainerLayout;
    private LoadingView mLoadingView;

    @Override
    protected void taskBeforePermissionReady(Bundle savedInstanceState) {
        super.taskBeforePermissionReady(savedInstanceState);
        // Sets the page layout together with a title layout; the lookups in initView and
        // onSafeCreate depend on these views.
        setContentView(R.layout.activity_voice_guide, R.layout.layout_voice_assistant_title);
        getStatusBarManager().setStatusBarColor(Color.parseColor("#f7fbff"));
        setTitle(R.string.voice_guide_title);

    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        ((SelectorImageButton)findViewById(R.id.left_button)).setImageResource(R.drawable.title_btn_back_black);
        initView();
        request();
        Map<String, String> extras = new HashMap<>();
        extras.put("type", String.valueOf(1));
        PingbackSender.send("voice_assistant_guide_page_state", extras);
    }

    private void initView() {
        mContainerLayout = (LinearLayout) findViewById(R.id.layout_view_container);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.setVisibility(View.VISIBLE);
        // A reload from the error state issues the same request again.
        mLoadingView.setReloadDataListener(new LoadingView.ReloadDataListener() {
            @Override
            public void onReloadData() {
                request();
            }
        });
        mLoadingView.showLoading();

    }

    private void request() {
        String url = AppConstants.guideUrl + "&iv=" + API_VERSION;
        NetworkRequest.get(url, GuideGroupEntity.class, this, this);
    }

    /**
     * true is the error state, not progress: the view stays visible and shows the main_error text;
     * false hides it.
     */
    private void showLoading(boolean show) {
        if (show) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setError(R.string.main_error);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.hideLoading();
        }
    }

    @Override
    public void onResponse(GuideGroupEntity response) {
        // Only a null response or list counts as failure; an empty list hides the loading view and
        // adds nothing.
        if (response != null && response.list != null) {
            for (int i=0; i<response.list.size(); i++) {
                GuideListView guideListView = new GuideListView(this);
                // The second argument is true only for the final group.
                guideListView.setData(response.list.get(i), i == response.list.size() - 1);
                mContainerLayout.addView(guideListView);
            }
            showLoading(false);
        } else {
            showLoading(true);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showLoading(true);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        Map<String, String> extras = new HashMap<>();
        extras.put("type", String.valueOf(0));
        PingbackSender.send("voice_assistant_guide_page_state", extras);
    }
}
