/*
 * Horizontal tab bar built from inflated tab_item views, each tagged "tabbar:<index>". Selection,
 * notify badges and click handling all find a tab by that tag, and click handlers parse the index
 * back from it. The constructors build nothing; setShowGameTab chooses the name, icon and color
 * set, builds the tabs and selects tab 0. Clicks go through ClickHelper: a single click on another
 * tab selects it and tells the listener, and a double click on the current tab posts
 * DoubleClickEvent. The message badge sits on notifyTabIndex, which is 3 when the game tab is
 * shown and 2 otherwise.
 */
package com.evrovan.androidtool.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.event.DoubleClickEvent;
import com.evrovan.androidtool.interfaces.TabClickListener;
import com.evrovan.androidtool.navtabmanager.NavTabChangedEvent;
import com.evrovan.androidtool.navtabmanager.TabInfoManager;
import com.evrovan.androidtool.news.RefreshChannelNewsEvent;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.ClickHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 自定义导航条
 */
public class MobileToolNavTabBar extends LinearLayout implements View.OnClickListener {
    /**
     * Set by buildTabs to the number of names; selectTab and clearNotifyCounts loop over tags 0 to
     * tabCount-1, so the tabs must be built first.
     */
    public int tabCount;
    private Context context;
    /**
     * Compared by the click handlers so that clicking the current tab again does not notify the
     * listener.
     */
    private int selectedTab = 0;
    private OnTabSelectListener tabSelectListener;
    private boolean singleAppThemeMode = false;// 当前是否在单app主题模式下

    public MobileToolNavTabBar(Context context) {
        super(context);
        this.context = context;
    }

    public MobileToolNavTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private boolean showGameTab = false;
    // 显示消息提示的tab序号
    private int notifyTabIndex = 2;

    /**
     * 设置tab选择监听
     *
     * @param listener
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        // Called only on a real tab change, not by selectTab itself.
        this.tabSelectListener = listener;
    }

    /**
     * 选择tab
     *
     * @param tab
     */
    public void selectTab(int tab) {

        // Marks only the matching tab as selected; the selected state drives each tab's state-list
        // icon and color-state text color.
        for (int i = 0; i < tabCount; i++) {
            View rootView = this.findViewWithTag("tabbar:" + i);
            rootView.setSelected(tab == i);
        }

        selectedTab = tab;
    }

    public void setShowGameTab(boolean showGamePage) {
        // Rebuilds the whole bar. The layout with the game tab puts the message tab at index 3,
        // the one without it at 2.
        this.showGameTab = showGamePage;
        if (showGameTab) {
            notifyTabIndex = 3;
        } else {
            notifyTabIndex = 2;
        }
        initTabs(context);
    }

    /**
     * 在消息tab上显示次数
     *
     * @param count
     */
    public void setNotify(int count) {
        setNotifyCount(notifyTabIndex, count);
    }

    /**
     * 在消息tab上显示小红点
     */
    public void showNotifyDot() {
        // Empty text with the badge visible leaves just the badge background as a dot.
        View rootView = this.findViewWithTag("tabbar:" + String.valueOf(notifyTabIndex));
        TextView count = (TextView) rootView.findViewById(R.id.notify_count);
        count.setText("");
        count.setVisibility(VISIBLE);
    }

    /**
     * 隐藏消息tab的提示
     */
    public void hideNotifyCount() {
        View rootView = this.findViewWithTag("tabbar:" + String.valueOf(notifyTabIndex));
        TextView count = (TextView) rootView.findViewById(R.id.notify_count);
        // INVISIBLE keeps the badge's space, while clearNotifyCounts uses GONE.
        count.setVisibility(INVISIBLE);
    }

    public void hideCurrentNotifyCount() {
        View rootView = this.findViewWithTag("tabbar:" + String.valueOf(notifyTabIndex));
        rootView.findViewById(R.id.notify_count).setVisibility(INVISIBLE);
    }

    /**
     * 通过次数显示
     *
     * @param tabId
     * @param count
     */
    public void setNotifyCount(int tabId, int count) {
        // A zero or negative count returns without hiding a badge already shown.
        if (count <= 0) {
            return;
        }
        // Larger counts are clamped, so 150 is shown as 99.
        if (count > 99) {
            count = 99;
        }
        View rootView = this.findViewWithTag("tabbar:" + String.valueOf(tabId));
        TextView tv = (TextView) rootView.findViewById(R.id.notify_count);
        // Counts of 11 or more use the rectangular background for two digits; exactly 10 still
        // uses the round corner background.
        if (count > 10) {
            tv.setBackgroundResource(R.drawable.nav_rect_corner_bg);
        } else {
            tv.setBackgroundResource(R.drawable.nav_corner_bg);
        }
        tv.setText(String.valueOf(count));
        tv.setVisibility(VISIBLE);
        tv.setTextColor(Color.WHITE);
    }

    public void clearNotifyCounts() {
        for (int j = 0; j < tabCount; j++) {
            View rootView = this.findViewWithTag("tabbar:" + String.valueOf(j));
            rootView.findViewById(R.id.notify_count).setVisibility(GONE);
        }
    }

    private void initTabs(Context context) {
        // 设置水平布局
        setOrientation(HORIZONTAL);

        setBackgroundColor(Color.WHITE);
        // Tab names, icons and colors come from different sources depending on showGameTab.
        if (showGameTab) {
            setGameView(context);
        } else {
            buildTabs(context.getResources().getStringArray(R.array.tab_names), TabInfoManager.getInstance()
                    .getNavDrawables(), TabInfoManager.getInstance().getNavColors());
        }
        selectTab(0);
    }

    public void setGameView(Context context) {
        String[] names = context.getResources().getStringArray(R.array.tab_have_game_names);
        // Tab 2 of the game layout takes its label from server config, so the name array must hold
        // at least three entries.
        names[2] = ServerConfig.getCmgameTabName(context);
        buildTabs(names, TabInfoManager.getInstance().createNavDrawables(), TabInfoManager.getInstance().createNavColors());
    }

    public void buildTabs(String[] names, List<StateListDrawable> ids, List<ColorStateList> colorIds) {
        // Old tabs are removed before the new ones are added, so rebuilding never leaves duplicate
        // tags.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        tabCount = names.length;
        // 设置权重
        setWeightSum(tabCount);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Zero width with weight 1 and weightSum equal to the tab count gives every tab an equal
        // share of the width.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;

        for (int i = 0; i < tabCount; ++i) {
            View View = inflater.inflate(R.layout.tab_item, null);
            View.setTag("tabbar:" + i);
            // Icons and colors may be fewer than names, and extra tabs simply go without.
            if (i < ids.size()) {
                ((ImageView) View.findViewById(R.id.tab_icon)).setImageDrawable(ids.get(i));
            }
            ((TextView) View.findViewById(R.id.tab_name)).setText(names[i]);
            if (i < colorIds.size()) ((TextView) View.findViewById(R.id.tab_name)).setTextColor(colorIds.get(i));
            addView(View, params);
            bindTabClick(View);
        }
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        // Index parsing: "tabbar:3" yields the text after the last colon, so tabIndex is 3.
        int tabIndex = Integer.parseInt(tag.substring(tag.lastIndexOf(":") + 1));

        if (selectedTab != tabIndex) {
            selectedTab = tabIndex;
            selectTab(selectedTab);
            if (null != tabSelectListener) {
                tabSelectListener.onTabSelected(selectedTab);
            }
        }
    }

    public void setSingleAppThemeMode(boolean singleAppThemeMode) {
        this.singleAppThemeMode = singleAppThemeMode;
        // Only posts NavTabChangedEvent for subscribers; the bar itself is not rebuilt here.
        EventBus.getDefault().post(new NavTabChangedEvent());
    }

    /**
     * tab监听接口
     *
     */
    public interface OnTabSelectListener {
        public void onTabSelected(int index);
    }

    /**
     * @param view Tab
     * @brief 绑定Tab的单击和双击事件
     */
    void bindTabClick(View view) {
        // ClickHelper tells single clicks from double clicks and calls the matching method of this
        // listener.
        ClickHelper.bind(view, new TabClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                int tabIndex = Integer.parseInt(tag.substring(tag.lastIndexOf(":") + 1));

                if (selectedTab != tabIndex) {
                    selectedTab = tabIndex;
                    selectTab(selectedTab);
                    if (null != tabSelectListener) {
                        tabSelectListener.onTabSelected(selectedTab);
                    }
                } else {
                    // Clicking tab 3 again while it is selected posts a news refresh event instead
                    // of reselecting.
                    if (tabIndex == 3) {
                        EventBus.getDefault().post(new RefreshChannelNewsEvent());
                    }
                }
            }

            @Override
            public void onDoubleClick(View v) {
                String tag = (String) v.getTag();
                int tabIndex = Integer.parseInt(tag.substring(tag.lastIndexOf(":") + 1));
                // A double click on a tab other than the selected one is treated as a single
                // click.
                if (tabIndex == selectedTab) {
                    // 双击
                    EventBus.getDefault().post(new DoubleClickEvent());
                } else {
                    // This unqualified call goes to this listener's own onClick, not the bar's, so
                    // tab switching runs through the same path as a single click.
                    onClick(v);
                }
            }
        });
    }

}
