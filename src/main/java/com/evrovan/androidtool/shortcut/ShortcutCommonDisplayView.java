package com.evrovan.androidtool.shortcut;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.util.Utils;

/**
 * The shortcut folder screen: a pager of the folder's own apps with its page dots, a grid of
 * recommendations with a loading/empty/error line, and an action bar at the bottom.
 */
public class ShortcutCommonDisplayView extends LinearLayout {

    public interface PerformListener {
        void onSpeedup();

        void onMoreGame();

        void onRefresh();
    }

    private static final int STATUS_LOADING = 0;
    private static final int STATUS_EMPTY = 1;
    private static final int STATUS_ERROR = 2;

    private ViewPager localPager;
    private GamePageIndicator indicator;
    private TextView localEmptyView;
    private GridView rcmdGridView;
    private TextView rcmdStatusView;
    private FrameLayout actionContainer;
    private PerformListener performListener;
    private int rcmdStatus = -1;

    public ShortcutCommonDisplayView(Context context) {
        super(context);
        initView(context);
    }

    public ShortcutCommonDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        int pad = Utils.dp2px(context, 8);

        FrameLayout localArea = new FrameLayout(context);
        localPager = new ViewPager(context);
        localArea.addView(localPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dp2px(context, 180)));
        localEmptyView = Utils.generateTextView(context, R.string.offline_app_list_empty, Color.parseColor("#999999"), 13);
        localEmptyView.setVisibility(GONE);
        localArea.addView(localEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(localArea, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        indicator = new GamePageIndicator(context);
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
        indicatorParams.topMargin = pad;
        addView(indicator, indicatorParams);
        localPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPage(position);
            }
        });

        TextView title = Utils.generateTextView(context, R.string.hot_games, Color.parseColor("#222222"), 15);
        title.setPadding(pad * 2, pad * 2, pad * 2, pad);
        addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout rcmdArea = new FrameLayout(context);
        rcmdGridView = new GridView(context);
        rcmdGridView.setNumColumns(GamePagerAdapter.COLUMNS);
        rcmdArea.addView(rcmdGridView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rcmdStatusView = Utils.generateTextView(context, "", Color.parseColor("#999999"), 13);
        rcmdStatusView.setPadding(pad, pad, pad, pad);
        rcmdStatusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rcmdStatus == STATUS_ERROR && performListener != null) {
                    setRcmdLoadingStatus(STATUS_LOADING);
                    performListener.onRefresh();
                }
            }
        });
        rcmdArea.addView(rcmdStatusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(rcmdArea, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        actionContainer = new FrameLayout(context);
        addView(actionContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Puts the given layout in the action bar; its speedup, more-games and refresh items report to the listener. */
    public void setActionLayout(int layoutId) {
        actionContainer.removeAllViews();
        View actions = LayoutInflater.from(getContext()).inflate(layoutId, actionContainer, false);
        actionContainer.addView(actions);
        bindAction(actions.findViewById(R.id.action_speedup), 0);
        bindAction(actions.findViewById(R.id.action_more_game), 1);
        bindAction(actions.findViewById(R.id.action_refresh), 2);
    }

    private void bindAction(View view, final int which) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (performListener == null) {
                    return;
                }
                if (which == 0) {
                    performListener.onSpeedup();
                } else if (which == 1) {
                    performListener.onMoreGame();
                } else {
                    setRcmdLoadingStatus(STATUS_LOADING);
                    performListener.onRefresh();
                }
            }
        });
    }

    public void setOnPerformListener(PerformListener listener) {
        this.performListener = listener;
    }

    public void setLocalAdapter(final GamePagerAdapter adapter) {
        localPager.setAdapter(adapter);
        indicator.setPageCount(adapter.getCount());
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                indicator.setPageCount(adapter.getCount());
                indicator.setCurrentPage(localPager.getCurrentItem());
            }
        });
    }

    public void setLocalEmptyVisibility(int visibility) {
        localEmptyView.setVisibility(visibility);
    }

    public GridView getRcmdGridView() {
        return rcmdGridView;
    }

    /** Shows the grid's adapter; once it holds apps the status line is hidden. */
    public void setRcmdAdapter(final GameRecommendAdapter adapter) {
        rcmdGridView.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (adapter.getCount() > 0) {
                    rcmdStatus = -1;
                    rcmdStatusView.setVisibility(GONE);
                }
            }
        });
    }

    /** 0 loading, 1 nothing to recommend, 2 failed (tap to retry). */
    public void setRcmdLoadingStatus(int status) {
        rcmdStatus = status;
        rcmdStatusView.setVisibility(VISIBLE);
        if (status == STATUS_LOADING) {
            rcmdStatusView.setText(R.string.loading_data);
        } else if (status == STATUS_EMPTY) {
            rcmdStatusView.setText(R.string.offline_app_list_empty);
        } else {
            rcmdStatusView.setText(R.string.main_error);
        }
    }
}
