package com.evrovan.androidtool.home.branch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.home.RankListView;
import com.evrovan.androidtool.serverconfig.RankConfig;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Full rank list opened from a rank card. Extras: BUNDLE_RANK_GROUP, the card's rank group sent
 * with the rank request, and BUNDLE_PRE_PAGE, the page it was opened from.
 */
public class RankDanmuActivity extends BaseActivity {

    public static final String BUNDLE_PRE_PAGE = "pre_page";
    public static final String BUNDLE_RANK_GROUP = "rank_group";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_holder);
        ArrayList<RankConfig> ranks = ServerConfig.getRank(this, ServerConfig.RANK_HOME);
        if (ranks == null || ranks.isEmpty()) {
            finish();
            return;
        }
        RankConfig rank = ranks.get(0);
        String group = getIntent().getStringExtra(BUNDLE_RANK_GROUP);
        if (!TextUtils.isEmpty(group)) {
            try {
                rank.group = Integer.parseInt(group.trim());
            } catch (NumberFormatException e) {
                // a group that is not a number leaves the rank's own group
            }
        }
        setTitle(rank.title);
        String page = "rank_danmu." + rank.title;
        RankListView rankListView = new RankListView(this, page);
        ((FrameLayout) findViewById(R.id.fragment_holder)).addView(rankListView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rankListView.setRank(rank);

        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page);
        String prePage = getIntent().getStringExtra(BUNDLE_PRE_PAGE);
        params.put("pre_page", prePage == null ? "" : prePage);
        PingbackSender.sendEvent("enter_page", params);
    }
}
